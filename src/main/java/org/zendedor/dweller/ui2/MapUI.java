package org.zendedor.dweller.ui2;

import com.zendarix.Direction;
import com.zendarix.Observable;
import com.zendarix.Point;
import com.zendarix.Rectangle;
import com.zendarix.application.ZendarixGraphics;
import com.zendarix.application.ZendarixImage;
import com.zendarix.application.input.KeyEvent;
import com.zendarix.logger.LogInstance;
import com.zendarix.logger.Logger;
import com.zendarix.ui.Color;
import com.zendarix.ui.component.UIComponent;
import com.zendarix.ui.component.button.Button;
import com.zendarix.ui.component.image.ImageComponent;

import fpmath.FPMath;

import org.zendedor.dweller.action.Command;
import org.zendedor.dweller.action.Creature;
import org.zendedor.dweller.action.Entity;
import org.zendedor.dweller.action.Equipment;
import org.zendedor.dweller.action.GameHandler;
import org.zendedor.dweller.action.Item;
import org.zendedor.dweller.action.Level;
import org.zendedor.dweller.action.Player;
import org.zendedor.dweller.ui.CanvasUtil;
import org.zendedor.dweller.ui.DwellerGraphics;
import org.zendedor.dweller.animation.SetDirtyAnimation;
import org.zendedor.dweller.movement.ControlMode;
import org.zendedor.dweller.movement.MovementMode;
import org.zendedor.dweller.movement.TargetingMode;
import org.zendedor.dweller.hud.HudPanel;
import org.zendedor.dweller.ui.bar.ExperienceBar;
import org.zendedor.dweller.ui.buttons.ActionButtons;
import org.zendedor.dweller.ui.buttons.QuickSlotBar;
import org.zendedor.dweller.ui.dialog.MessageBox;
import org.zendedor.dweller.ui.dialog.Popup;
import org.zendedor.dweller.layer.EntityLayer;
import org.zendedor.dweller.layer.Minimap;
import org.zendedor.dweller.layer.OverlayLayer;
import org.zendedor.dweller.layer.TerrainLayer;
import org.zendedor.dweller.ui.menu.MiniMenu;
import org.zendedor.dweller.util.GridPoint;
import org.zendedor.dweller.util.ImageCache;
import org.zendedor.dweller.util.Localiser;

/**
 * Screen which allows the user to control and view the main player.
 */

public final class MapUI extends GameUI implements Observable.Observer, UIComponent.OnClickListener
{
  /** Logger */
  private static LogInstance logger = Logger.createLogger("MapUI");

  /** Directional commands */
  private static Command [][] directionCommands = {
    { Command.CMD_MOVE_UPLEFT,  Command.CMD_MOVE_UP,  Command.CMD_MOVE_UPRIGHT },
    { Command.CMD_MOVE_LEFT,  Command.CMD_MOVE_CENTER,  Command.CMD_MOVE_RIGHT },
    { Command.CMD_MOVE_DOWNLEFT,  Command.CMD_MOVE_DOWN,  Command.CMD_MOVE_DOWNRIGHT },
  };

  /** True if help for the screen has been shown */
  private static boolean mapHelpShown = false;

  /** Scroll offset to map view */
  private int scrollX;
  private int scrollY;

  /** Animation that periodically marks the screen dirty */
  private SetDirtyAnimation updateTimer;

  /** Cursor position, in map coordinates */
  private GridPoint cursorPosition;

  /** Default position, when no cursor target is available */
  private GridPoint defaultPosition;

  /** Controller for movement mode */
  private MovementMode movementController;

  /** Controller for targeting mode */
  private TargetingMode targetingController;

  /** Active controller mode */
  private ControlMode activeController;

  /** Map, rendered */
  private TerrainLayer mapView;

  /** Creatures and items, rendered */
  private EntityLayer playerOverlay;

  /** Overlays, rendered */
  private OverlayLayer overlayPanel;

  /** Quick slot bar */
  private QuickSlotBar directionPad;

  /** Map button */
  private Button mapButton;

  /** Directional pad buttons */
  private ActionButtons dpad;

  /** Minimap */
  private Minimap infoPanel;

  /** Header Bar */
  private ExperienceBar headerBar;

  /** Messages */
  private MessageBox messagePanel;

  /** Actions */
  private HudPanel actionBar;

  /**
   * Construct a MapUI object.
   * @param handler application handler object
   */

  public MapUI( GameHandler handler )
  {
    super( handler );

    new GridPoint();
    logger.debug( "MapUI()" );

    // Construct animation object
    updateTimer = new SetDirtyAnimation( this, 500L );

    cursorPosition = new GridPoint( 0, 0 );
    defaultPosition = new GridPoint( 0, 0 );

    movementController = new MovementMode( this, handler );
    targetingController = new TargetingMode( this, handler );
    activeController = movementController;

    int w = canvas.getCanvasWidth();
    int h = canvas.getCanvasHeight();
    mapView = new TerrainLayer( handler, this, w, h );
    addChild( mapView );

    w = canvas.getCanvasWidth();
    h = canvas.getCanvasHeight();
    playerOverlay = new EntityLayer( handler, this, w, h );
    addChild( playerOverlay );

    w = canvas.getCanvasWidth();
    h = canvas.getCanvasHeight();
    overlayPanel = new OverlayLayer( handler, this, w, h );
    addChild( overlayPanel );

    // Quick slots
    Player hero = handler.getGame();
    directionPad = new QuickSlotBar( 0, 0, -1 );
    directionPad.setScrollable( false );
    // The quick slot bar is attached only on non-touch canvases, and the map button and action bar
    // only on touch ones. All three are always constructed, because layout, recentering and
    // command handling use them either way.
    if ( !canvas.isTouchEnabled() )
    {
      addChild( directionPad );
    }

    // Map Menu Button
    mapButton = new Button();
    ZendarixImage mapIcon = ImageCache.get( "hud_map.png" );
    mapButton.setBackground( new ImageComponent( mapIcon ) );
    mapButton.setOnClickListener( this );
    mapButton.setScale( CanvasUtil.getScale() );
    if ( canvas.isTouchEnabled() )
    {
      addChild( mapButton );
    }

    // Directional pad
    int margin = getDpadMargin();
    dpad = new ActionButtons( margin, 0, directionCommands[0].length, directionCommands );
    if ( canvas.hasRenderTimeBitmapScalingSupport() )
    {
      dpad.setScale( CanvasUtil.getScale() );
    }
    dpad.setAlpha( 178 );
    addChild( dpad );

    // Minimap
    infoPanel = new Minimap( handler );
    infoPanel.setVisibility( handler.getSettings().isMinimap() );
    addChild( infoPanel );

    // Header bar
    headerBar = new ExperienceBar( 0, 0, canvas.getCanvasWidth(),
        CanvasUtil.isLargeScreen() );
    headerBar.setPlayer( hero );
    headerBar.cacheAsBitmap();

    setMapScale( handler.getSettings().getTileZoom() );
    // recenterMap reads the header bar and quick slot bar heights, so it must run after both are
    // constructed.
    recenterMap();

    // Observe target changes
    Player.onTargetChanged.addObserver( this );
    setMode( Color.BLACK.argb );

    // Messages
    messagePanel = new MessageBox( 0, 0, 0, 0 );
    addChild( messagePanel );

    // Actions
    actionBar = new HudPanel( handler );
    actionBar.setScale( CanvasUtil.getScale() );
    if ( canvas.isTouchEnabled() )
    {
      addChild( actionBar );
    }
  }

  /**
   * Switch to targeting mode, picking the item to target with.
   * @param grid map grid coordinates
   * @param useDefault true to target without an item
   */

  private void autoTargetAt( GridPoint grid, boolean useDefault )
  {
    Creature hero = game.getGame();
    Equipment equipped = hero.getEquipment();

    // Reuse the last targeted item if the player still has it
    Item lastTarget = targetingController.getTarget();
    // LOOK passes useDefault, which skips item selection and starts targeting with a null item.
    // Otherwise the preference is the last targeted item still held, then the equipment checks
    // below in order.
    if ( !useDefault )
    {
      if ( lastTarget != null && hero.hasItem( lastTarget ) )
      {
        switchToTargetingMode( lastTarget, grid );
        return;
      }

      // Otherwise use the first suitable equipped item
      if ( equipped.hasSlotType( 10 ) &&
          equipped.hasSlotType( 8 ) )
      {
        switchToTargetingMode( equipped.getBySlotType( 8 ), grid );
        return;
      }
      else if ( equipped.hasSlotType( 19 ) )
      {
        switchToTargetingMode( equipped.getBySlotType( 19 ), grid );
        return;
      }
      else if ( equipped.hasSlotType( 20 ) )
      {
        switchToTargetingMode( equipped.getBySlotType( 20 ), grid );
        return;
      }
    }

    switchToTargetingMode( (Item)null, grid );
  }

  /**
   * Invalidate the layout of the root component.
   */
  public static void showNextModal()
  {
    root.invalidateLayout();
  }

  /**
   * Get the margin of the directional pad.
   */
  private final int getDpadMargin()
  {
    int value = 0;

    if ( CanvasUtil.isLargeScreen() )
    {
      value = 12;
    }
    else
    {
      value = 2;
    }

    // Without transparent mutable image support the margin is forced to 0, whatever the screen
    // size.
    if ( !canvas.hasTransparentMutableImageSupport() )
    {
      value = 0;
    }

    return value;
  }

  /**
   * Handle a global user command from the user.
   * @param command command to handle
   * @return if the command was handled
   */

  @Override
  public final int handleCommand( Command command )
  {
    logger.debug( "handleCommand() " + command );
    int result = 0;

    // Don't process if the game is not running
    if ( !game.isGameRunning() )
    {
      // While the game is not running, every command yields 0 and no controller sees it.
      return result;
    }

    // Try active controller first
    int controllerResult = activeController.handleCommand( command );

    // Any non-negative value means the active controller consumed the command. Only a negative
    // value lets the screen-wide branches below see it.
    if ( controllerResult >= 0 )
    {
      logger.debug( "handleCommand() controller handled command" );
      result = controllerResult;
    }
    else
    {
      Player creature = game.getGame();
      if ( command == Command.CMD_TARGETWITHMISSILE )
      {
        result = 0;
        switchToTargetingMode( creature.getEquipmentItem( 8 ),
            new GridPoint( creature.getX(), creature.getY() ) );
      }
      else if ( command == Command.CMD_TARGETWITHTRINKET )
      {
        result = 0;
        switchToTargetingMode( creature.getEquipmentItem( 20 ),
            new GridPoint( creature.getX(), creature.getY() ) );
      }
      else if ( command == Command.CMD_TARGETWITHSPELL )
      {
        result = 0;
        switchToTargetingMode( creature.getEquipmentItem( 19 ),
            new GridPoint( creature.getX(), creature.getY() ) );
      }
      else if ( command == Command.CMD_CYCLETARGET )
      {
        result = 0;
        autoTargetAt( new GridPoint( creature.getX(), creature.getY() ), false );
      }
      else if ( command == Command.CMD_LOOK )
      {
        result = 0;
        autoTargetAt( new GridPoint( creature.getX(), creature.getY() ), true );
      }
      else if ( command == Command.CMD_MINIMAP )
      {
        result = 0;
        infoPanel.toggleZoom();
        if ( infoPanel.isVisible() )
        {
          game.getSettings().enableMinimap();
        }
        else
        {
          game.getSettings().disableMinimap();
        }
        setDirty();
      }
      else if ( command == Command.QUICK_MENU || command == Command.CMD_SHOWMESSAGES )
      {
        result = 0;
        showModal( MiniMenu.fromStrings( game ) );
      }
      else if ( command == Command.CMD_MENU ||
          ( command == Command.CANCEL && !( directionPad.hasParent() && directionPad.isVisible() ) ) )
      {
        result = 0;
        showMainMenu();
      }
      else if ( command == Command.CMD_SHOWQUICKSLOTS )
      {
        result = 0;
        directionPad.show();
        if ( game.getSettings().isShowHelp() )
        {
          creature.addMessage( Localiser.translate( "MESSAGE_QUICKSLOTS" ) );
        }
      }
      else if ( command == Command.CMD_QUICKSLOT1 )
      {
        result = creature.useItem(
            game, 0 );
      }
      else if ( command == Command.CMD_QUICKSLOT2 )
      {
        result = creature.useItem(
            game, 1 );
      }
      else if ( command == Command.CMD_QUICKSLOT3 )
      {
        result = creature.useItem(
            game, 2 );
      }
      else if ( command == Command.CMD_QUICKSLOT4 )
      {
        result = creature.useItem(
            game, 3 );
      }
      else if ( command == Command.CMD_QUICKSLOT5 )
      {
        result = creature.useItem(
            game, 4 );
      }
      else if ( command == Command.CMD_QUICKSLOT6 )
      {
        result = creature.useItem(
            game, 5 );
      }
      else if ( command == Command.CMD_QUICKSLOT7 )
      {
        result = creature.useItem(
            game, 6 );
      }
      else if ( command == Command.CMD_QUICKSLOT8 )
      {
        result = creature.useItem(
            game, 7 );
      }
      else if ( command == Command.CMD_QUICKSLOT9 )
      {
        result = creature.useItem(
            game, 8 );
      }
      else if ( command == Command.CMD_QUICKSLOT10 )
      {
        result = creature.useItem(
            game, 9 );
      }
      else if ( command == Command.CANCEL )
      {
        result = 0;
        directionPad.hide();
      }
      else
      {
        result = super.handleCommand( command );
      }
    }

    return result;
  }

  /**
   * Get name of this screen, for diagnostics.
   * @return name
   */

  @Override
  public final String getScreenName()
  {
    return "MAPUI";
  }

  /**
   * Set scale of the direction pad.
   * @param scale size to set
   */

  public final void setDpadScale( int scale )
  {
    dpad.setScale( scale );
  }

  /**
   * Set the position of the terrain selection cursor.
   * @param x x position in map tile coordinates
   * @param y y position in map tile coordinates
   */

  public final void setCursorPosition( int x, int y )
  {
    logger.debug( "setCursorPosition() " + x + ":" + y );
    cursorPosition.set( x, y );
    setDirty();
  }

  /**
   * Set user interface to targeting mode.
   * @param item item to launch, or null for normal targeting mode
   * @param position map cursor position
   */

  public final void switchToTargetingMode( Item item, GridPoint position )
  {
    logger.debug( "switchToTargetingMode()" );

    cursorPosition.set( position );
    // The controller is swapped before show() is called, so show() reaches the targeting
    // controller. A null item gives plain targeting.
    activeController = targetingController;
    targetingController.setItem( item );
    activeController.show();
    actionBar.bringExitToFront();
    setDirty();
  }

  /**
   * Game has changed state.
   * @param player player object
   */

  @Override
  public final void onStateChanged( Player player )
  {
    super.onStateChanged( player );
    // The active controller is reset after the base handling, on every state change.
    activeController.reset();
  }

  /**
   * Set visibility of keyboard help.
   * @param visible true to show
   */

  public final void setKeyHelpVisible( boolean visible )
  {
    messagePanel.setVisibility( visible );
  }

  /**
   * Convert from view to map coordinates.
   * @param x x position in view coordinates
   * @param y y position in view coordinates
   * @return Gridpoint object
   */

  public final GridPoint toMapCoords( int x, int y )
  {
    // Scroll offsets are in pixels and are turned into whole tiles by integer division, then the
    // view offset is added. For example, scrollX 50 with tile width 16 gives 3, so x = 2 maps to
    // column 5. The result is written into defaultPosition and that same object is returned, so
    // each call overwrites the last result and also changes what getCursorTarget falls back to.
    defaultPosition.set( scrollX / mapView.getTileWidth() + x,
        scrollY / mapView.getTileHeight() + y );
    return defaultPosition;
  }

  /**
   * Set scale of the map layers. A value of 0 uses
   * FPMath.ONEPOINTZERO.
   * @param scale scale to render at
   */

  public final void setMapScale( int scale )
  {
    // A scale of 0 is treated as unset. All three layers always receive the same scale, so
    // terrain, entities and overlays stay aligned.
    if ( scale == 0 )
    {
      scale = FPMath.ONEPOINTZERO;
    }

    mapView.setScale( scale );
    playerOverlay.setScale( scale );
    overlayPanel.setScale( scale );
  }

  /**
   * Return identifying tag for keyboard accelerators.
   * @return scope for keyboard accelerators in this component
   */

  @Override
  public final String getKeyScope()
  {
    return "MAP";
  }

  /**
   * Draw component to the screen.
   * @param g graphics object to use for drawing
   */

  @Override
  public final void draw( ZendarixGraphics g )
  {
    super.draw( g );
  }

  /**
   * Get the user interface component type identifying which look and feel
   * to use with this component.
   * @return component type
   */

  @Override
  public final String getComponentType()
  {
    return "MapUI";
  }

  /**
   * Handle a key event from the user.
   * @param event the window event
   * @return true if event was processed
   */

  @Override
  public final boolean handleKey( KeyEvent event )
  {
    boolean result = true;
    logger.debug( "handleKey() " + event );

    // Don't process if the game is not running
    if ( !game.isGameRunning() )
    {
      // While the game is not running, keys are reported as handled so nothing else receives them.
      return result;
    }

    // A key press cancels travelling
    Player hero = game.getGame();
    // A key pressed while the hero is travelling only stops the travel. The key is consumed, so a
    // second press is needed to act.
    if ( hero.isTravelling() )
    {
      hero.cancelTravel();
    }
    else
    {
      result = super.handleKey( event );
    }

    return result;
  }

  /**
   * Pointer dragged on to this component.
   *
   * @param direction       direction of drag
   * @param fromPoint       starting point of drag
   * @param toPoint         current point of drag
   * @param relativeX       relative x offset to last point
   * @param relativeY       relative y offset to last point
   * @return true if event was handled
   */

  @Override
  public final boolean handlePointerDragged( Direction direction,
      Point fromPoint, Point toPoint, int relativeX, int relativeY )
  {
    // Movement shorter than the canvas drag threshold is ignored but still reported as handled.
    // Children see the drag first, and the map scrolls only if none of them take it and no modal
    // is visible and attached.
    if ( fromPoint.distanceTo( toPoint ) >= canvas.getDragThreshold() )
    {
      // Drag gesture recognised, scroll map to next location
      if ( !super.handlePointerDragged( direction, fromPoint, toPoint,
            relativeX, relativeY ) &&
          ( currentModal == null || !currentModal.isVisible() ||
            !currentModal.hasParent() ) )
      {
        // The pointer delta is added to the pixel scroll offsets one to one. The terrain layer is
        // marked dirty so it redraws at the new offset.
        scrollX += relativeX;
        scrollY += relativeY;
        mapView.markDirty();
        setDirty();
      }
    }

    return true;
  }

  /**
   * Hide this component and stop its animation.
   */

  @Override
  public final void hide()
  {
    super.hide();
    removeAnimation( updateTimer );
  }

  /**
   * Get rectangle describing visible part of map.
   * @return map view bounds
   */

  public final Rectangle getMapBounds()
  {
    return mapView.getVisibleBounds();
  }

  /**
   * Recenter view on player.
   */

  public final void recenterMap()
  {
    // An odd number of tiles across gives no horizontal offset, and an even number shifts by half
    // a tile. For example, 10 tiles of width 16 gives scrollX 8. scrollY always includes the quick
    // slot bar height, even on touch canvases where that bar is never added as a child.
    scrollX = mapView.getTilesAcross() % 2 == 1 ? 0 :
      mapView.getTileWidth() / 2;
    scrollY = headerBar.getHeight() + directionPad.getHeight();
    mapView.markDirty();
  }

  /**
   * Set user interface to normal movement mode.
   */

  public final void switchToMovementMode()
  {
    Player player = game.getGame();

    logger.debug( "switchToMovementMode()"
        + " player = " + player
        + " movecontroller = " + movementController );

    // Leaving targeting always clears the player's target before the movement controls are shown.
    player.setTarget( (Entity)null );
    activeController = movementController;
    activeController.show();
    actionBar.bringLookToFront();
    setDirty();
  }

  /**
   * Layout this component.
   */

  @Override
  protected final void layoutChildren()
  {
    super.layoutChildren();

    // Map button
    mapButton.alignParentLeft( 3 )
      .alignParentTop( 3 );

    // Minimap
    if ( canvas.isTouchEnabled() )
    {
      infoPanel.positionRightOf( mapButton, 3 );
      actionBar.alignParentBottom().centerHorizontally();
    }
    else
    {
      infoPanel.alignParentLeft();
      directionPad.useHorizontalLayout();
      directionPad.alignParentBottom().centerHorizontally();
    }

    // Key Help
    int messageAreaW = getWidth() - infoPanel.getX() - infoPanel.getWidth();
    int maxTextW = MessageBox.getMessageFont().stringWidth( "M" ) * 40;
    // The message area is the width to the right of the minimap, capped at 40 widths of "M". For
    // example, an 800-wide screen with the minimap at x 40 and width 200 leaves 560; with "M" 10
    // wide the cap of 400 wins.
    messageAreaW = Math.min( messageAreaW, maxTextW );
    messagePanel.setSize( messageAreaW, parent.getHeight() / 4 );
    messagePanel.alignParentRight();
    messagePanel.sendToFront();

    // Position the buttons depending on orientation
    dpad.setVisibility( CanvasUtil.isLandscape() &&
        game.getSettings().isShowDpad() &&
        !CanvasUtil.isSmallScreen() );
    // Any DPADPOSITION value other than "LEFT" right-aligns the pad.
    if ( game.getSettings().getValue( "DPADPOSITION" ).equals( "LEFT" ) )
    {
      dpad.alignParentLeft( getDpadMargin() )
        .centerVertically();
    }
    else
    {
      dpad.alignParentRight( getDpadMargin() )
        .centerVertically();
    }
  }

  /**
   * Screen initialised; fill the quick slot bar.
   */

  @Override
  public final void setInitialised()
  {
    directionPad.setInventory( game.getGame().getQuickSlots() );
    super.setInitialised();
  }

  /**
   * Start animation when the screen becomes visible.
   */

  @Override
  public final void show()
  {
    logger.debug( "show()" );
    addAnimation( updateTimer );
    activeController.show();

    final Player player = game.getGame();
    messagePanel.setPlayer( player );
    messagePanel.setVisibility( game.getSettings().isMessageLogShown() );
    headerBar.setPlayer( player );
    focus();

    // mapHelpShown is static, so the help popup appears at most once per process, across all MapUI
    // instances.
    if ( game.getSettings().isShowHelp() && !mapHelpShown )
    {
      Popup help = new Popup();
      if ( !canvas.isTouchEnabled() )
      {
        help.addItem(
            Localiser.format( "POPUP_MAPHELP",
              game.formatRange( Command.ACTION_MENU ),
              game.formatRange( Command.CMD_MENU ),
              game.formatRange( Command.CMD_CYCLETARGET ) ) );
      }
      else
      {
        help.addItem( Localiser.translate( "POPUP_MAPHELPTOUCH" ) );
      }
      showModal( help );
      mapHelpShown = true;
    }

    dpad.setVisibility( game.getSettings().isShowDpad() &&
        CanvasUtil.isLandscape() &&
        !CanvasUtil.isSmallScreen() );

    // The inventory is refreshed only when the quick slot bar is attached, that is, on non-touch
    // canvases.
    if ( directionPad.hasParent() )
    {
      directionPad.setInventory( game.getGame().getQuickSlots() );
    }

    actionBar.setHero( game.getGame() );

    super.show();
  }

  /**
   * Show the main menu.
   */

  public final void showMainMenu()
  {
    logger.debug( "showMainMenu()" );
    showModal( MiniMenu.createMainMenu( game, false ) );
  }

  /**
   * Get target position to use for cursors or inspection.
   * @return Gridpoint in map coordinates
   */

  public final GridPoint getCursorTarget()
  {
    GridPoint destination = activeController.getDestination();
    // With no controller destination, this returns the last point produced by toMapCoords, which
    // starts as 0,0.
    return ( destination == null ) ? defaultPosition : destination;
  }

  /**
   * Handle pointer release on this component.
   *
   * @param point point pressed relative to this component
   * @return true if event was handled
   */

  @Override
  protected final boolean onClick( Point point )
  {
    boolean result = true;
    logger.debug( "onClick()" );

    // Let the children handle the click first
    if ( !super.onClick( point ) )
    {
      final Player player = game.getGame();
      final Point mapPoint = mapView.tileAt( point );
      final Level level = game.getWorldMap();

      logger.debug( "handlePointerReleased()" );
      if ( !activeController.setDestination( player, level,
            mapPoint.getX(), mapPoint.getY() ) )
      {
        logger.debug( "handlePointerReleased() no dpad, moving" );

        // This point is reached only when the active controller rejects the tapped tile. The step
        // is measured from cursorPosition, not from the player's tile. A tap on that tile waits,
        // and any other tap becomes one step toward it, however far away it is.
        if ( cursorPosition.distanceTo( mapPoint ) == 0 )
        {
          sendCommand( Command.CMD_MOVE_CENTER );
        }
        else
        {
          final Direction direction = Direction.direction(
              cursorPosition, mapPoint );
          if ( direction == Direction.NORTHWEST )
          {
            sendCommand( Command.CMD_MOVE_UPLEFT );
          }
          else if ( direction == Direction.WEST )
          {
            sendCommand( Command.CMD_MOVE_LEFT );
          }
          else if ( direction == Direction.SOUTHWEST )
          {
            sendCommand( Command.CMD_MOVE_DOWNLEFT );
          }
          else if ( direction == Direction.NORTHEAST )
          {
            sendCommand( Command.CMD_MOVE_UPRIGHT );
          }
          else if ( direction == Direction.EAST )
          {
            sendCommand( Command.CMD_MOVE_RIGHT );
          }
          else if ( direction == Direction.SOUTHEAST )
          {
            sendCommand( Command.CMD_MOVE_DOWNRIGHT );
          }
          else if ( direction == Direction.SOUTH )
          {
            sendCommand( Command.CMD_MOVE_DOWN );
          }
          else if ( direction == Direction.NORTH )
          {
            sendCommand( Command.CMD_MOVE_UP );
          }
          else if ( direction == Direction.NONE )
          {
            sendCommand( Command.CMD_MOVE_CENTER );
          }
          else
          {
            // A direction outside the eight compass points and NONE leaves the click reported as
            // unhandled.
            result = false;
          }
        }
      }
    }

    return result;
  }

  /**
   * Click on UIComponent.
   * @param component component clicked
   */

  @Override
  public final void onComponentClicked( UIComponent component )
  {
    logger.debug( "onComponentClicked()" );

    if ( component == mapButton )
    {
      sendCommand( Command.CMD_MINIMAP );
    }
  }

  /**
   * Get map x offset.
   * @return x scroll position
   */

  public final int getScrollX()
  {
    return scrollX;
  }

  /**
   * Get map y offset.
   * @return y scroll position
   */

  public final int getScrollY()
  {
    return scrollY;
  }

  /**
   * Get current cursor position.
   * @return cursor position as gridpoint
   */

  public final GridPoint getCursorPosition()
  {
    return cursorPosition;
  }

  /**
   * Get currently active controller.
   * @return controller object
   */

  public final ControlMode getActiveController()
  {
    return activeController;
  }

  /**
   * Observer callback; no action is taken.
   * @param observable observed object
   * @param message notification data
   */

  @Override
  public final void update( Observable observable, Object message )
  {
  }

  /**
   * Leave targeting mode before the game drives the player itself, for autoplay turns and the
   * game-over fade.
   */

  public final void prepareAutoPlay()
  {
    if ( activeController != movementController )
    {
      switchToMovementMode();
    }
  }

  /**
   * Draw the map cursor, the first tile of the cursor sheet, at the cursor position. The overlay
   * layer has already translated the graphics to map coordinates.
   * @param g graphics object to use for drawing
   * @param scale scale to render at
   */

  public final void drawCursor( DwellerGraphics g, int scale )
  {
    g.drawShadedBox( 0, cursorPosition.getX() * overlayPanel.getTileWidth(),
        cursorPosition.getY() * overlayPanel.getTileHeight(), overlayPanel.getDepth(), scale,
        overlayPanel.getAlpha() );
  }

  /**
   * Reset view state.
   */

  public final void resetView()
  {
    logger.debug( "reset()" );
    // Order: pending animations finish, the map is recentred, then movement mode clears the
    // player's target.
    finishAnimations();
    recenterMap();
    switchToMovementMode();
  }
}
