/*
 * Builds the shared frame for menu screens: a content layout holding a title bar, a nine-patch
 * background with a centred crown, an optional details textbox and a row of two text buttons. The
 * constructor loads the border images from ImageCache, turns them into nine-patches, and gives
 * both buttons a normal and a pressed patch. A button click sends the Command stored as that
 * button's tag, and a click on the title bar sends CLOSE. handleCommand pops the view on closing
 * commands, and setInitialised refreshes the details text before delegating. Subclasses fill the
 * title, buttons and details through the protected helpers.
 */
package org.zendedor.dweller.ui2;

import com.zendarix.application.ZendarixFont;
import com.zendarix.application.ZendarixImage;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.button.TextButton;
import com.zendarix.ui.component.image.ImageComponent;
import com.zendarix.ui.component.image.MultiImageNinePatch;
import com.zendarix.ui.component.image.NinePatchImage;
import com.zendarix.ui.component.image.NinePatchImageComponent;
import com.zendarix.ui.component.image.StateListNinePatchImageComponent;
import com.zendarix.ui.component.layout.LinearLayout;
import com.zendarix.ui.component.text.Text;

import fpmath.FPMath;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.ui.Fonts;
import org.zendedor.dweller.ui.dialog.Textbox;
import org.zendedor.dweller.util.ImageCache;

/**
 * Base class for graphical menu screens
 */
public class MenuUI extends GameUI implements UIComponent.OnClickListener
{
    private static final LogInstance logger = Logger.createLogger("MenuUI");

    /**
     * Children are appended in the order the constructor adds them: title bar, background, then
     * button row. showDetails relies on background being a child here so it can insert the details
     * box right after it.
     */
    private LinearLayout content = new LinearLayout(1);

    // title bar
    private ZendarixImage[] topBarImages;
    /**
     * Static, so every menu shares it. The null check guarding its creation tests the per-instance
     * topBarImages array, which is null in each new object, so each construction rebuilds and
     * replaces this shared patch.
     */
    private static NinePatchImage topBarPatch;
    private NinePatchImageComponent topBar;
    private ImageComponent closeButton;
    private Text title;

    // background
    private ZendarixImage[] bgImages;
    private static NinePatchImage bgPatch;
    protected NinePatchImageComponent background;
    protected ImageComponent crown;

    // buttonbar
    private ZendarixImage[] buttonImages;
    private ZendarixImage[] pressedButtonImages;
    private LinearLayout buttonRow;
    protected TextButton primaryButton;
    protected TextButton secondaryButton;

    private Textbox detailsText;

    public MenuUI(String title, GameHandler game, boolean withDetails)
    {
        super(game);

        addChild(content);

        // init image data and patches
        if (topBarImages == null)
        {
            // Slot order used by all four arrays: 0–3 are corners (top-left, top-right,
            // bottom-right, bottom-left), 4–7 are edges (top, right, bottom, left) and 8 is the
            // middle.
            topBarImages = new ZendarixImage[9];

            topBarImages[4] = ImageCache.get("topbar_top.png");
            topBarImages[6] = ImageCache.get("topbar_bottom.png");
            topBarImages[7] = ImageCache.get("topbar_left.png");
            topBarImages[5] = ImageCache.get("topbar_right.png");

            topBarImages[0] = ImageCache.get("topbar_tlcorner.png");
            topBarImages[1] = ImageCache.get("topbar_trcorner.png");
            topBarImages[3] = ImageCache.get("topbar_blcorner.png");
            topBarImages[2] = ImageCache.get("topbar_brcorner.png");

            topBarImages[8] = ImageCache.get("topbar_middle.png");
            topBarPatch = new MultiImageNinePatch(topBarImages, canvas);
        }

        if (bgImages == null)
        {
            bgImages = new ZendarixImage[9];

            bgImages[4] = ImageCache.get("bgtop.png");
            bgImages[6] = ImageCache.get("bgbottom.png");
            bgImages[7] = ImageCache.get("bgleft.png");
            bgImages[5] = ImageCache.get("bgright.png");

            // One corner image fills all four corner slots of the background.
            bgImages[0] = ImageCache.get("bgcorner.png");
            bgImages[1] = ImageCache.get("bgcorner.png");
            bgImages[3] = ImageCache.get("bgcorner.png");
            bgImages[2] = ImageCache.get("bgcorner.png");

            bgImages[8] = ImageCache.get("bgmiddle.png");
            bgPatch = new MultiImageNinePatch(bgImages, canvas);
        }

        if (buttonImages == null)
        {
            buttonImages = new ZendarixImage[9];

            buttonImages[4] = ImageCache.get("button_normal_top.png");
            buttonImages[6] = ImageCache.get("button_normal_bottom.png");
            buttonImages[7] = ImageCache.get("button_normal_left.png");
            buttonImages[5] = ImageCache.get("button_normal_right.png");

            buttonImages[0] = ImageCache.get("button_normal_tlcorner.png");
            buttonImages[1] = ImageCache.get("button_normal_trcorner.png");
            buttonImages[3] = ImageCache.get("button_normal_blcorner.png");
            buttonImages[2] = ImageCache.get("button_normal_brcorner.png");

            // No patch is built from the button arrays here; both button patches are created
            // further down, once per construction.
            buttonImages[8] = ImageCache.get("button_normal_middle.png");
        }

        if (pressedButtonImages == null)
        {
            pressedButtonImages = new ZendarixImage[9];

            pressedButtonImages[4] = ImageCache.get("button_pressed_top.png");
            pressedButtonImages[6] = ImageCache.get("button_pressed_bottom.png");
            pressedButtonImages[7] = ImageCache.get("button_pressed_left.png");
            pressedButtonImages[5] = ImageCache.get("button_pressed_right.png");

            pressedButtonImages[0] = ImageCache.get("button_pressed_tlcorner.png");
            pressedButtonImages[1] = ImageCache.get("button_pressed_trcorner.png");
            pressedButtonImages[3] = ImageCache.get("button_pressed_blcorner.png");
            pressedButtonImages[2] = ImageCache.get("button_pressed_brcorner.png");

            pressedButtonImages[8] = ImageCache.get("button_pressed_middle.png");
        }

        // init components
        ZendarixFont font = Fonts.hugeFont;

        // build title bar
        int topBarHeight = Math.max(FPMath.mulFpInt(CanvasUtil.getScale(), 34), font.getCharacterHeight());

        topBar = new NinePatchImageComponent(topBarPatch, 0, 0, Integer.MAX_VALUE, topBarHeight);
        // The whole bar is the close target: onComponentClicked maps a click on topBar to
        // Command.CLOSE.
        topBar.setOnClickListener(this);

        closeButton = new ImageComponent(ImageCache.get("closebutton.png"));
        // The close icon is disabled, and closing comes from the bar's own listener rather than
        // from the icon.
        closeButton.disable();
        closeButton.setScale(CanvasUtil.getScale());
        topBar.addChild(closeButton);

        this.title = new Text(0, 0, Integer.MAX_VALUE, Fonts.hugeFont);
        this.title.setTextAlignment(2);
        this.title.disable();
        this.title.addText(title);
        topBar.addChild(this.title);
        // The title starts uncoloured; setTitle later replaces it with white text.
        this.title.setAsSingleLine();

        // add topbar to content
        content.addChild(topBar);

        // build background
        background = new NinePatchImageComponent(bgPatch);
        background.setAdditionalPadding(CanvasUtil.getSpeed(5), CanvasUtil.getSpeed(5));
        content.addChild(background);
        game.getApplication().refreshDisplay();

        // draw a crown in the background
        crown = new ImageComponent(ImageCache.get("bgcrown.png"));
        background.addChild(crown);

        // buttons
        buttonRow = new LinearLayout(0);
        content.addChild(buttonRow);

        font = Fonts.hugeFont;
        // Initial half-canvas width for each button; measure later resets it to half the measured
        // width.
        int width = canvas.getCanvasWidth() / 2;

        int buttonHeight = Math.max(FPMath.mulFpInt(CanvasUtil.getScale(), 34), font.getCharacterHeight());
        int[] backgroundIndex = { 0, 2 };
        // Normal patch first, pressed patch second; both buttons share this array.
        NinePatchImage[] buttonPatches = { new MultiImageNinePatch(buttonImages, canvas),
                new MultiImageNinePatch(pressedButtonImages, canvas) };

        primaryButton = new TextButton(font);
        primaryButton.setBackground(new StateListNinePatchImageComponent(width, buttonHeight,
                buttonPatches, backgroundIndex, primaryButton));
        primaryButton.setOnClickListener(this);

        secondaryButton = new TextButton(font);
        secondaryButton.setBackground(new StateListNinePatchImageComponent(width, buttonHeight,
                buttonPatches, backgroundIndex, secondaryButton));
        secondaryButton.setOnClickListener(this);

        // The buttons are only placed on touch screens. Without touch, menus are driven by key
        // commands such as BACK (see handleCommand).
        if (canvas.isTouchEnabled())
        {
            buttonRow.addChild(primaryButton);
            buttonRow.addChild(secondaryButton);
        }

        // Created for every menu but only laid out once showDetails inserts it into content.
        detailsText = new Textbox(0, 0, Integer.MAX_VALUE, Fonts.mediumFont);
        detailsText.setPadding(4, 4);

        if (withDetails)
        {
            showDetails();
        }

        setMode(0xff333333);
    }

    @Override
    public final String getScreenName()
    {
        return "MENUUI";
    }

    @Override
    public final String getKeyScope()
    {
        return "MENU";
    }

    /**
     * Clears the old text first so the new title replaces it instead of being appended.
     */
    protected final void setTitle(String text)
    {
        title.clear();
        title.addText(text, Color.WHITE);
    }

    protected final void hideButtons()
    {
        // showButtons can put the row back; it is appended at the end of content again.
        content.removeChild(buttonRow);
    }

    protected final void showButtons()
    {
        // The hasParent check keeps the row from being added twice when showButtons is called
        // while it is already shown.
        if (!buttonRow.hasParent())
        {
            content.addChild(buttonRow);
        }
    }

    /**
     * Clears both label and tag; with a null tag a click on the button sends nothing (see
     * onComponentClicked).
     */
    protected static void resetButton(TextButton button)
    {
        button.clear();
        button.setTag(null);
    }

    protected static void setButton(TextButton button, Command tag, String text)
    {
        // The tag is the Command read back in onComponentClicked; the label is always shown in
        // upper case.
        button.setTag(tag);
        button.setLabel(text.toUpperCase());
    }

    protected final void setButtonCommand(TextButton button, Command cmd)
    {
        setButton(button, cmd, cmd.getText().toUpperCase());
    }

    protected final void updateDetails()
    {
        // Skipped unless detailsText reports itself visible; the text comes from getSubtitle and
        // is drawn in white.
        if (detailsText.isVisible())
        {
            detailsText.clear();
            detailsText.addText(getSubtitle(), Color.WHITE);
        }
    }

    public final void showDetails()
    {
        // Placing the box right after the background keeps the order title bar, background,
        // details, buttons.
        content.addChildAfter(detailsText, background);
    }

    public final void hideDetails()
    {
        content.removeChild(detailsText);
    }

    @Override
    public void show()
    {
        super.show();
        focus();
    }

    @Override
    public void onComponentClicked(UIComponent component)
    {
        if (component == primaryButton || component == secondaryButton)
        {
            // send command
            Command cmd = (Command) component.getTag();
            if (cmd != null)
            {
                sendCommand(cmd);
            }
        }
        else if (component == topBar)
        {
            sendCommand(Command.CLOSE);
        }
    }

    @Override
    protected void layoutChildren()
    {
        // Positions are adjusted after the superclass has laid everything out, so these alignments
        // override its placement.
        super.layoutChildren();

        // lay out title bar
        title.centerVertically();
        // Vertically centred in the title bar, 5 units from its right edge.
        closeButton.centerVertically().alignParentRight(5);

        buttonRow.centerHorizontally();

        // Keeps the button row drawn above the other children.
        buttonRow.sendToFront();

        crown.center();
    }

    @Override
    public void measure(int wMeasureSpec, int hMeasureSpec)
    {
        super.measure(wMeasureSpec, hMeasureSpec);

        // Each button background gets half the width spec, so the two buttons together span the
        // full width.
        primaryButton.getBackground().setWidth(wMeasureSpec / 2);
        secondaryButton.getBackground().setWidth(wMeasureSpec / 2);
    }

    @Override
    public int handleCommand(Command command)
    {
        logger.debug(new StringBuffer("handleCommand() ").append(command).toString());

        // Closing commands pop the menu, except in the level gain menu
        if ((command == Command.CLOSE || command == Command.CANCEL || command == Command.CMD_EXIT
                || (command == Command.CMD_BACK && !canvas.isTouchEnabled()))
                && !(this instanceof GainLevelMenuUI))
        {
            game.popView();
            return 0;
        }

        return super.handleCommand(command);
    }

    @Override
    public void setInitialised()
    {
        // The details text is filled before the superclass marks the screen initialised.
        updateDetails();

        super.setInitialised();
    }
}
