#!/usr/bin/env python3
"""Recreates the placeholder art, music and sounds under src/main/assets/.

The project ships no real art or sound. Every image, tune and sound the code loads is made here as a
plain placeholder: one solid shape (or a solid panel) per image or tile, in colours that tell things
and a control's states apart, kept dark where the code draws white text over it, with a word on the
buttons whose text the code does not draw. Sheets are sized exactly as the code splits them
(DwellerAndroidCanvas.splitBitmap, drawImageTile): tiles without padding, 16 per row.

Needs: python3 (zlib), ImageMagick's convert for the words (apt-get install -y imagemagick), and
sox with MP3 support for music and sounds (apt-get install -y sox libsox-fmt-mp3).
Run from anywhere:  python3 tools/make_placeholders.py
It writes only the files listed here; the data files (*.bin, map pieces, languages/) are not touched.
"""

import colorsys
import math
import os
import shutil
import struct
import subprocess
import sys
import tempfile
import zlib

ROOT = os.path.normpath(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
ASSETS = os.path.join(ROOT, 'src', 'main', 'assets')

# /usr/local/bin/convert may be a stand-in that only shows PNGs; the real one is ImageMagick's.
CONVERT = next((p for p in ('/usr/bin/convert', '/usr/bin/convert-im6.q16') if os.path.exists(p)),
               shutil.which('convert'))
SOX = shutil.which('sox') or '/usr/bin/sox'
FONT = 'DejaVu-Sans-Condensed-Bold'

TRANSPARENT = (0, 0, 0, 0)
WHITE = (255, 255, 255, 255)
BLACK = (0, 0, 0, 255)

made = []


# --------------------------------------------------------------------------------------------
# A tiny RGBA image and PNG writer

def rgb(hexstr, alpha=255):
    """'#rrggbb' -> (r, g, b, a)."""
    h = hexstr.lstrip('#')
    return (int(h[0:2], 16), int(h[2:4], 16), int(h[4:6], 16), alpha)


def hsv(h, s, v, alpha=255):
    r, g, b = colorsys.hsv_to_rgb(h % 1.0, s, v)
    return (int(r * 255 + 0.5), int(g * 255 + 0.5), int(b * 255 + 0.5), alpha)


def hexcol(c):
    return '#%02x%02x%02x' % c[:3]


class Img(object):
    def __init__(self, w, h, fill=TRANSPARENT):
        self.w = w
        self.h = h
        self.px = [list(fill) for _ in range(w * h)]

    def set(self, x, y, c):
        if 0 <= x < self.w and 0 <= y < self.h:
            self.px[y * self.w + x] = list(c)

    def rect(self, x, y, w, h, c):
        for yy in range(y, y + h):
            for xx in range(x, x + w):
                self.set(xx, yy, c)

    def frame(self, x, y, w, h, t, c):
        self.rect(x, y, w, t, c)
        self.rect(x, y + h - t, w, t, c)
        self.rect(x, y, t, h, c)
        self.rect(x + w - t, y, t, h, c)

    def shape(self, kind, x0, y0, size, c, grow=0.0, dy=0.0):
        """Fills one shape centred in the size x size cell at (x0, y0)."""
        for yy in range(size):
            for xx in range(size):
                if inside(kind, xx + 0.5, yy + 0.5 + dy, size, grow):
                    self.set(x0 + xx, y0 + yy, c)

    def blit(self, other, x0, y0):
        for yy in range(other.h):
            for xx in range(other.w):
                self.set(x0 + xx, y0 + yy, other.px[yy * other.w + xx])

    def png(self):
        raw = bytearray()
        for y in range(self.h):
            raw.append(0)
            for p in self.px[y * self.w:(y + 1) * self.w]:
                raw.extend(p)

        def chunk(tag, data):
            c = struct.pack('>I', len(data)) + tag + data
            return c + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)
        return (b'\x89PNG\r\n\x1a\n'
                + chunk(b'IHDR', struct.pack('>IIBBBBB', self.w, self.h, 8, 6, 0, 0, 0))
                + chunk(b'IDAT', zlib.compress(bytes(raw), 9))
                + chunk(b'IEND', b''))


def inside(kind, x, y, size, grow=0.0):
    """Is (x, y) inside shape `kind` drawn in a size x size cell (about 70% of the cell)."""
    c = size / 2.0
    r = size * 0.36 + grow
    dx, dy = x - c, y - c
    if kind == 'disc':
        return dx * dx + dy * dy <= r * r
    if kind == 'diamond':
        return abs(dx) + abs(dy) <= r * 1.25
    if kind == 'square':
        return max(abs(dx), abs(dy)) <= r * 0.85
    if kind == 'triangle':
        return -r <= dy <= r and abs(dx) <= (dy + r) / 2.0 + grow * 0.5
    if kind == 'cross':
        w = r * 0.4
        return (abs(dx) <= w and abs(dy) <= r) or (abs(dy) <= w and abs(dx) <= r)
    if kind == 'ring':
        d = math.sqrt(dx * dx + dy * dy)
        return r - 2.5 <= d <= r
    if kind.startswith('arrow'):
        # arrow:<degrees>, a triangle pointing that way (0 = right, 90 = up)
        a = math.radians(float(kind.split(':')[1]))
        # rotate the point into the arrow's frame, arrow points along +u
        u = dx * math.cos(a) - dy * math.sin(a)
        v = dx * math.sin(a) + dy * math.cos(a)
        return -r * 0.8 <= u <= r and abs(v) <= (r - u) / 2.6 + 0.01
    raise ValueError(kind)


SHAPES = ['disc', 'diamond', 'triangle', 'square']


def out_path(name):
    return os.path.join(ASSETS, name)


def save(img, name):
    path = out_path(name)
    with open(path, 'wb') as f:
        f.write(img.png())
    made.append(name)
    return path


def words(path, items, crop_to=None):
    """Draws words onto the PNG at path with ImageMagick. items: (text, pointsize, colour,
    gravity, x, y). The result is stripped of dates so that reruns give the same bytes."""
    args = [CONVERT, path, '-font', FONT]
    for text, size, colour, gravity, x, y in items:
        args += ['-pointsize', str(size), '-fill', colour, '-gravity', gravity,
                 '-annotate', '%+d%+d' % (x, y), text]
    args += ['-strip', '-define', 'png:exclude-chunks=date,time', 'PNG32:' + path]
    subprocess.check_call(args)


def labelled(img, name, text, size, colour='#ffffff', gravity='center', x=0, y=0):
    path = save(img, name)
    words(path, [(text, size, colour, gravity, x, y)])


def sheet_of_tiles(name, tiles, per_row=16):
    """Joins equally sized tile PNG files into a sheet, per_row tiles per row."""
    rows = [tiles[i:i + per_row] for i in range(0, len(tiles), per_row)]
    args = [CONVERT]
    for row in rows:
        args += ['('] + row + ['+append', ')']
    args += ['-append', '-background', 'none', '-strip',
             '-define', 'png:exclude-chunks=date,time', 'PNG32:' + out_path(name)]
    subprocess.check_call(args)
    made.append(name)


# --------------------------------------------------------------------------------------------
# Map sheets (DwellerAndroidCanvas: split without padding; drawImageTile: 16 per row)

def spread(i):
    """Hue for column i % 16, stepping 5/16 of the wheel from one index to the next."""
    return ((i % 16) * 5 % 16) / 16.0


def tile_colour(i, s=0.75, v=0.95):
    """Distinct colour for index i: 16 hues (neighbouring indices far apart on the colour
    wheel), the row picks a saturation/brightness step."""
    hue = spread(i)
    step = (i // 16) % 4
    return hsv(hue, s - 0.12 * step, v - 0.08 * step)


def make_monsters():
    # 24x24, 16 x 8 = 128 tiles. A creature is drawn as tile id + 0 or + 16 (its two animation
    # frames, EntityLayer.java:118): each even row holds one creature per column (16 hues x one
    # shape per row pair), the odd row below it the same creature bobbed up by 2 px.
    img = Img(16 * 24, 8 * 24)
    for i in range(128):
        col, row = i % 16, i // 16
        base = col + 16 * (row // 2)                    # 0..63, one look per creature
        kind = SHAPES[(row // 2) % 4]
        c = tile_colour(base)
        dy = 2.0 if row % 2 else 0.0
        x0, y0 = col * 24, row * 24
        img.shape(kind, x0, y0, 24, (20, 20, 20, 255), grow=1.5, dy=dy)
        img.shape(kind, x0, y0, 24, c, dy=dy)
        # a dark "eye" dot so a creature reads as a creature
        img.rect(x0 + 11, y0 + 9 - int(dy), 2, 2, (20, 20, 20, 255))
    save(img, 'monsters.png')


def make_items():
    # 16x16, 16 x 8 = 128 tiles (the info screens draw stat icons up to 116), one shape per
    # row, one hue per column, dark outline.
    img = Img(16 * 16, 8 * 16)
    for i in range(128):
        col, row = i % 16, i // 16
        x0, y0 = col * 16, row * 16
        kind = SHAPES[row % 4]
        img.shape(kind, x0, y0, 16, (20, 20, 20, 255), grow=1.2)
        img.shape(kind, x0, y0, 16, tile_colour(i))
    save(img, 'items.png')


def make_world():
    # 24x24, 16 x 4 = 64 opaque terrain tiles: a dim solid square in its own colour with a
    # lighter mark of the same hue (the row picks the mark), dim enough for creatures and text.
    # Even indices are lighter than odd ones, so neighbouring ids (wall 0 / floor 1) differ.
    img = Img(16 * 24, 4 * 24)
    for i in range(64):
        col, row = i % 16, i // 16
        x0, y0 = col * 24, row * 24
        hue = spread(col)
        v = (0.46 if col % 2 == 0 else 0.24) + 0.04 * row
        img.rect(x0, y0, 24, 24, hsv(hue, 0.45, v))
        mark = Img(24, 24)
        mark.shape(SHAPES[row], 0, 0, 24, hsv(hue, 0.45, v + 0.18),
                   grow=-2.5 if SHAPES[row] == 'triangle' else -4.5)
        for yy in range(24):
            for xx in range(24):
                p = mark.px[yy * 24 + xx]
                if p[3]:
                    img.set(x0 + xx, y0 + yy, p)
    save(img, 'world.png')


def make_bitmask():
    # 24x24, 64 tiles drawn over animated cells (drawFrame): a coloured ring per index.
    img = Img(16 * 24, 4 * 24)
    for i in range(64):
        col, row = i % 16, i // 16
        img.shape('ring', col * 24, row * 24, 24, tile_colour(i, v=1.0, s=0.6), grow=row * 0.8)
    save(img, 'bitmask.png')


def make_maskalpha():
    # tile 0 (24x24) laid over explored cells out of sight: a half-transparent black square.
    save(Img(24, 24, (0, 0, 0, 140)), 'maskalpha.png')


def make_cursors():
    # 24x24, 16 tiles, index = the target mode's path cost (0, 1, 2 used): square frames.
    img = Img(16 * 24, 24)
    colours = [WHITE, rgb('#40e040'), rgb('#ff4040')]
    for i in range(16):
        c = colours[i] if i < len(colours) else tile_colour(i)
        img.frame(i * 24, 0, 24, 24, 2, c)
        img.frame(i * 24 + 4, 4, 16, 16, 1, c[:3] + (120,))
    save(img, 'cursors.png')


def make_effects():
    # 24x24, 16 x 4 = 64 tiles. 0 = selected cell (white frame), 1..3 = highlighted cells (yellow
    # frames, TerrainLayer.java:111-124); the rest are projectile / spell frames named by the data:
    # a solid shape per index.
    img = Img(16 * 24, 4 * 24)
    img.frame(0, 0, 24, 24, 2, WHITE)
    for i in (1, 2, 3):
        img.frame(i * 24 + (i - 1), i - 1, 24 - 2 * (i - 1), 24 - 2 * (i - 1), 1, rgb('#ffe040', 220))
    for i in range(4, 64):
        col, row = i % 16, i // 16
        kind = ['disc', 'diamond', 'cross', 'square'][row]
        img.shape(kind, col * 24, row * 24, 24, tile_colour(i, s=0.7, v=1.0)[:3] + (220,), grow=-2.5)
    save(img, 'effects.png')


def make_statusicons():
    # 12x12, 16 tiles; 0 hungry, 1 healthy, 2 lacks ability 9, 3 poisoned, 4 can level up, 5 dead
    # (StatusIconBar.java:48-78).
    img = Img(16 * 12, 12)
    colours = ['#ff9020', '#30d040', '#4080ff', '#b040e0', '#ffe030', '#909090']
    kinds = ['disc', 'cross', 'square', 'diamond', 'triangle', 'disc']
    for i in range(16):
        c = rgb(colours[i]) if i < len(colours) else tile_colour(i)
        k = kinds[i] if i < len(kinds) else 'disc'
        img.shape(k, i * 12, 0, 12, (20, 20, 20, 255), grow=1.0)
        img.shape(k, i * 12, 0, 12, c)
    save(img, 'statusicons.png')


ICON_WORDS = {0: 'LOOK', 1: 'INV', 2: 'MENU', 3: 'TGT', 4: 'MSL', 5: 'TRK', 6: 'SPL', 9: 'MAP',
              10: 'EXIT', 11: 'CHR', 12: 'EQP', 24: 'WAIT', 25: 'QS'}
# command icon ids 16..23 are the eight moves (Command.java:32-40), 27/28 the scroll arrows
ICON_ARROWS = {16: 135, 17: 90, 18: 45, 19: 0, 20: -45, 21: -90, 22: -135, 23: 180, 27: 180, 28: 0}


def make_icons(tmp):
    # 24x24, 16 x 2 = 32 tiles: command icons (Command order = icon id, 0..25) and the quick-slot
    # bar's scroll arrows 27 and 28. A dark panel with a word, or an arrow for the moves.
    tiles = []
    for i in range(32):
        t = Img(24, 24)
        t.rect(1, 1, 22, 22, (24, 28, 40, 210))
        t.frame(1, 1, 22, 22, 1, tile_colour(i, s=0.5, v=0.9))
        p = os.path.join(tmp, 'icon%02d.png' % i)
        if i in ICON_ARROWS:
            t.shape('arrow:%d' % ICON_ARROWS[i], 0, 0, 24, rgb('#f0f0f0'), grow=-1.5)
        with open(p, 'wb') as f:
            f.write(t.png())
        if i not in ICON_ARROWS:
            text = ICON_WORDS.get(i, str(i))
            words(p, [(text, 8 if len(text) <= 3 else 7, '#ffffff', 'center', 0, 0)])
        tiles.append(p)
    sheet_of_tiles('icons.png', tiles)


# --------------------------------------------------------------------------------------------
# UI images (ImageCache.get, drawn at their own pixel size x component scale)

def panel(w, h, fill, border=None, t=1):
    img = Img(w, h, fill)
    if border:
        img.frame(0, 0, w, h, t, border)
    return img


def nine(prefix, names, corner, edge, middle, b, span=32, separate_corners=True):
    """A nine-patch of solid pieces: corners b x b, edges span x b / b x span, middle span x span."""
    top, bottom, left, right = names
    save(Img(span, b, edge), prefix + top + '.png')
    save(Img(span, b, edge), prefix + bottom + '.png')
    save(Img(b, span, edge), prefix + left + '.png')
    save(Img(b, span, edge), prefix + right + '.png')
    save(Img(span, span, middle), prefix + 'middle.png')
    if separate_corners:
        for c in ('tlcorner', 'trcorner', 'blcorner', 'brcorner'):
            save(Img(b, b, corner), prefix + c + '.png')


def make_menu_frame():
    # MenuUI.java:78-180. Title bar (warm brown), window background (dark slate), buttons: normal
    # dark blue, pressed amber. White text is drawn over all of them.
    nine('topbar_', ('top', 'bottom', 'left', 'right'), rgb('#9a6038'), rgb('#74462a'),
         rgb('#4a2a1a'), 4)
    # background: bgtop/bgbottom/bgleft/bgright/bgmiddle and one bgcorner for all four corners
    save(Img(32, 6, rgb('#3a4356')), 'bgtop.png')
    save(Img(32, 6, rgb('#3a4356')), 'bgbottom.png')
    save(Img(6, 32, rgb('#3a4356')), 'bgleft.png')
    save(Img(6, 32, rgb('#3a4356')), 'bgright.png')
    save(Img(6, 6, rgb('#56627c')), 'bgcorner.png')
    save(Img(32, 32, rgb('#1e232d')), 'bgmiddle.png')
    nine('button_normal_', ('top', 'bottom', 'left', 'right'), rgb('#6a9ad0'), rgb('#4a78aa'),
         rgb('#24405e'), 4)
    nine('button_pressed_', ('top', 'bottom', 'left', 'right'), rgb('#e0a850'), rgb('#b07a30'),
         rgb('#6a4412'), 4)
    # close button on the title bar: the code draws no text on it
    img = panel(24, 24, rgb('#8c1e1e'), rgb('#d05050'), 2)
    labelled(img, 'closebutton.png', 'X', 16)
    # crown centred in the window background, under text: faint
    img = Img(64, 64)
    img.shape('diamond', 0, 0, 64, rgb('#2a3140'))
    save(img, 'bgcrown.png')


HERO_CLASSES = 8   # bgclass<N>.png and hud_hero_<N>.png for player classes 0..7


def make_class_images():
    for n in range(HERO_CLASSES):
        c = tile_colour(n * 2, s=0.5, v=0.9)
        # window background behind the character / equipment text: faint, with its name
        img = Img(96, 96)
        img.shape('disc', 0, 0, 96, hsv((n * 2) / 16.0, 0.35, 0.26))
        labelled(img, 'bgclass%d.png' % n, 'CLASS %d' % n, 11, '#8890a0')
        # hero face in the HUD portrait
        img = Img(36, 36)
        img.shape('disc', 0, -7, 36, (20, 20, 20, 255), grow=-4.5)
        img.shape('disc', 0, -7, 36, c, grow=-6)                 # head
        img.shape('triangle', 0, 7, 36, (20, 20, 20, 255), grow=-1.5)
        img.shape('triangle', 0, 7, 36, c, grow=-3)              # body
        labelled(img, 'hud_hero_%d.png' % n, str(n), 9, '#101010', 'south', 0, 1)


def make_slots():
    # 32x32 slot backgrounds; states: normal grey, pressed amber, focused green. Equipped slots
    # have a purple, quick slots a teal border and corner mark. Items and white counts go on top.
    states = {'normal': ('#262b35', '#5a6273'),
              'pressed': ('#5a3a12', '#d09a48'),
              'focused': ('#1d4a2a', '#6ad08a')}
    kinds = {'': None, 'equipped_': '#a070e0', 'quickslot_': '#40c0d0'}
    for kind, mark in kinds.items():
        for state, (fill, border) in states.items():
            img = panel(32, 32, rgb(fill), rgb(border), 2)
            if mark:
                img.frame(2, 2, 28, 28, 1, rgb(mark))
                for k in range(6):
                    img.rect(32 - 3 - 6 + k, 3, 6 - k, 1, rgb(mark))
                    img.rect(32 - 3 - 6 + k + (6 - k) - 1, 3 + k, 1, 1, rgb(mark))
                    img.rect(32 - 3 - (6 - k), 3 + k, 6 - k, 1, rgb(mark))
            save(img, 'emptyslot_%s%s.png' % (kind, state))


def make_slot_sheets(tmp):
    # inventoryslots.png: 7 equal columns, one per category (InventoryGridUI.java:35-38, 82-87),
    # drawn over the slot background.
    cats = ['ALL', 'MEL', 'MIS', 'ARM', 'MAG', 'JEW', 'MSC']
    tiles = []
    for i, word in enumerate(cats):
        t = Img(32, 32)
        t.shape('disc', 0, 0, 32, tile_colour(i * 2, s=0.6, v=0.55), grow=-1)
        p = os.path.join(tmp, 'cat%d.png' % i)
        with open(p, 'wb') as f:
            f.write(t.png())
        words(p, [(word, 9, '#ffffff', 'center', 0, 0)])
        tiles.append(p)
    sheet_of_tiles('inventoryslots.png', tiles, per_row=7)

    # equipmentslots.png: tiles the size of the slot background (32x32), 16 per row, index = the
    # equipment slot (16 slots, Equipment.SLOTS), shown while the slot is empty.
    tiles = []
    for i in range(16):
        t = Img(32, 32)
        t.shape('square', 0, 0, 32, tile_colour(i, s=0.4, v=0.4)[:3] + (160,), grow=-2)
        p = os.path.join(tmp, 'eq%02d.png' % i)
        with open(p, 'wb') as f:
            f.write(t.png())
        words(p, [(str(i), 10, '#c8c8c8', 'center', 0, 0)])
        tiles.append(p)
    sheet_of_tiles('equipmentslots.png', tiles)

    # stats.png: 6 equal columns (CharacterUI.java:48-52): attack, defense, magic, speed, hp,
    # energy.
    stats = [('ATK', '#c04030'), ('DEF', '#7080a0'), ('MAG', '#9050d0'), ('SPD', '#40b050'),
             ('HP', '#d03050'), ('EN', '#3070e0')]
    tiles = []
    for i, (word, colour) in enumerate(stats):
        t = Img(32, 32)
        t.shape('disc', 0, 0, 32, (20, 20, 20, 255), grow=1)
        t.shape('disc', 0, 0, 32, rgb(colour))
        p = os.path.join(tmp, 'stat%d.png' % i)
        with open(p, 'wb') as f:
            f.write(t.png())
        words(p, [(word, 9, '#ffffff', 'center', 0, 0)])
        tiles.append(p)
    sheet_of_tiles('stats.png', tiles, per_row=6)

    # buttonicons.png: cropped at the top-left to the slot background size (EquipmentUI.java:62):
    # the character dump button.
    img = Img(32, 32)
    img.shape('square', 0, 0, 32, rgb('#506080'), grow=3)
    labelled(img, 'buttonicons.png', 'DUMP', 7)

    # statbar.png: the six stat values are centred under it at 5/22/37/53/78/95 % (StatBar.java)
    w, h = 280, 18
    img = panel(w, h, rgb('#262b35'), rgb('#5a6273'), 1)
    path = save(img, 'statbar.png')
    items = []
    for word, pct in (('STR', 5), ('DEX', 22), ('INT', 37), ('WIS', 53), ('HP', 78), ('MP', 95)):
        x = int(w * pct / 100 - len(word) * 3.2)
        items.append((word, 10, '#e0e0e0', 'west', max(1, min(x, w - len(word) * 7)), 0))
    words(path, items)


def make_hud():
    # HudPanel.java:61-153: two frames of three compartments each (two 26x26 quick slots stacked,
    # or the hp/mp bar) around the hero portrait. Frame pieces are 2 px thick.
    # At scale 1 the whole HUD is 3*26+4*2 = 86 px per side + a 56 px portrait = 228 px wide.
    q, e = 26, 2
    frame, joint = rgb('#7a6a48'), rgb('#a89060')
    save(Img(e, e, joint), 'hud_tl.png')
    save(Img(e, e, joint), 'hud_tr.png')
    save(Img(e, e, joint), 'hud_bl.png')
    save(Img(e, e, joint), 'hud_br.png')
    save(Img(e, e, joint), 'hud_vertical_top.png')
    save(Img(e, e, joint), 'hud_vertical_bottom.png')
    save(Img(q, e, frame), 'hud_top.png')
    save(Img(q, e, frame), 'hud_bottom.png')
    save(Img(e, 2 * q, frame), 'hud_vertical.png')
    save(panel(q, q, rgb('#262b35', 230), rgb('#5a6273'), 1), 'hud_quickslot.png')
    # bars: icon (the value is drawn on it in white) above the bar; full is cropped from the top
    save(panel(q, 16, rgb('#5a1818'), rgb('#a04040'), 1), 'hud_hp_icon.png')
    save(Img(q, 2 * q - 16, rgb('#2a0c0c')), 'hud_hp_empty.png')
    save(Img(q, 2 * q - 16, rgb('#c03030')), 'hud_hp_full.png')
    save(panel(q, 16, rgb('#182a5a'), rgb('#4060a0'), 1), 'hud_mp_icon.png')
    save(Img(q, 2 * q - 16, rgb('#0c142a')), 'hud_mp_empty.png')
    save(Img(q, 2 * q - 16, rgb('#3060d0')), 'hud_mp_full.png')
    # portrait: hud_exp_<n> (n = exp * 10 / next level) fills n tenths from the bottom
    size = 2 * q + 2 * e
    for n in range(11):
        img = panel(size, size, rgb('#181818'), rgb('#a89060'), 2)
        fill = (size - 4) * n // 10
        img.rect(2, size - 2 - fill, size - 4, fill, rgb('#6a5418'))
        save(img, 'hud_exp_%d.png' % n)
    border = Img(44, 44)
    border.frame(0, 0, 44, 44, 3, rgb('#c8b070'))
    save(border, 'hud_hero_border.png')
    # buttons with no text of their own
    for name, word, fill, edge in (('hud_menu.png', 'MENU', '#24405e', '#6a9ad0'),
                                   ('hud_look.png', 'LOOK', '#1d4a2a', '#6ad08a'),
                                   ('hud_exit.png', 'EXIT', '#5a1818', '#d06060'),
                                   ('hud_map.png', 'MAP', '#3a2a5a', '#a080e0')):
        labelled(panel(36, 20, rgb(fill), rgb(edge), 2), name, word, 10)


def make_screens():
    # Loading / title / story / game over pictures, each a plain panel with its name.
    def pic(name, w, h, fill, edge, word, size=20):
        labelled(panel(w, h, rgb(fill), rgb(edge), 3), name, word, size, '#f0f0f0')
    pic('splash.png', 160, 120, '#2a2a40', '#8080c0', 'SPLASH')     # small screens
    pic('logo.png', 240, 60, '#302040', '#a080d0', 'LOGO', 24)
    pic('heroes.png', 240, 100, '#203040', '#70a0d0', 'HEROES')
    pic('king.png', 240, 100, '#403020', '#d0a070', 'KING')
    pic('gameover.png', 240, 80, '#401010', '#c04040', 'GAME OVER', 24)
    pic('win.png', 240, 80, '#403a10', '#e0c040', 'WIN', 24)
    for n in range(1, 10):
        hue = (n - 1) / 9.0
        labelled(panel(240, 160, hsv(hue, 0.5, 0.25), hsv(hue, 0.5, 0.7), 3), 'story%d.png' % n,
                 'STORY %d' % n, 20, '#f0f0f0')


# --------------------------------------------------------------------------------------------
# GL path only: bitmap fonts TrebuchetMS_<size>_se.json/.png (DwellerAndroidGLCanvas.java:220-293,
# read by BitmapFont: {"size": N, "glyphs": {"A": {"glyph": "A", "x": .., "y": .., "w": ..}}}).
# White glyphs of the machine's DejaVu Sans Mono, 16 per row, each cell w x size.

def pow2(n):
    p = 1
    while p < n:
        p *= 2
    return p


def image_size(path):
    out = subprocess.check_output([CONVERT.replace('convert', 'identify'), '-format', '%w %h', path])
    w, h = out.split()
    return int(w), int(h)


def write_atlas(json_name, png_name, files, width=512):
    """Packs the given asset PNGs into one power-of-two sheet in shelves and writes the
    TexturePacker "JSON array" atlas that TextureAtlas reads (each frame named by its file)."""
    import json
    frames, pages = [], []
    x = y = shelf = 0
    for name in files:
        w, h = image_size(out_path(name))
        if x + w > width:
            x, y, shelf = 0, y + shelf, 0
        frames.append({'filename': name, 'frame': {'x': x, 'y': y, 'w': w, 'h': h}})
        pages += ['-page', '+%d+%d' % (x, y), out_path(name)]
        x += w
        shelf = max(shelf, h)
    height = pow2(y + shelf)
    subprocess.check_call([CONVERT, '-size', '%dx%d' % (width, height), 'xc:none'] + pages
                          + ['-background', 'none', '-layers', 'flatten', '-strip',
                             '-define', 'png:exclude-chunks=date,time', 'PNG32:' + out_path(png_name)])
    with open(out_path(json_name), 'w') as f:
        json.dump({'frames': frames}, f, separators=(',', ':'))
    made.append(png_name)
    made.append(json_name)


# The map sheets as the GL path reads them from mapatlas.png: every tile with a 1 px transparent
# border (pitch tile + 2, first tile at 1,1), 16 per row (DwellerAndroidGLGraphics,
# ZendarixAndroidGLGraphics.drawImageTile).
GL_SHEETS = [('monsters.png', 24, 24), ('items.png', 16, 16), ('world.png', 24, 24),
             ('bitmask.png', 24, 24), ('maskalpha.png', 24, 24), ('cursors.png', 24, 24),
             ('icons.png', 24, 24), ('statusicons.png', 12, 12), ('effects.png', 24, 24)]
# Images the GL path loads on their own (DwellerAndroidGLCanvas.loadAssets): not in an atlas.
GL_SINGLE = ['story%d.png' % n for n in range(1, 10)] + [
    'logo.png', 'win.png', 'gameover.png', 'splash.png', 'king.png', 'heroes.png']


def make_gl_atlases(tmp):
    # mapatlas: padded copies of the nine sheets, one below the other
    padded = []
    for name, tw, th in GL_SHEETS:
        p = os.path.join(tmp, 'padded_' + name)
        w, h = image_size(out_path(name))
        cols = min(16, w // tw)
        tiles = subprocess.check_output(
            [CONVERT, out_path(name), '-crop', '%dx%d' % (tw, th), '+repage', '-compose', 'Copy',
             '-bordercolor', 'none', '-border', '1', 'miff:-'])
        subprocess.run([CONVERT.replace('convert', 'montage'), '-', '-tile', '%dx' % cols,
                        '-geometry', '+0+0', '-background', 'none', 'PNG32:' + p],
                       input=tiles, check=True)
        padded.append((name, p))
    frames, pages = [], []
    y = width = 0
    for name, p in padded:
        w, h = image_size(p)
        frames.append({'filename': name, 'frame': {'x': 0, 'y': y, 'w': w, 'h': h}})
        pages += ['-page', '+0+%d' % y, p]
        y += h
        width = max(width, w)
    import json
    subprocess.check_call([CONVERT, '-size', '%dx%d' % (pow2(width), pow2(y)), 'xc:none'] + pages
                          + ['-background', 'none', '-layers', 'flatten', '-strip',
                             '-define', 'png:exclude-chunks=date,time', 'PNG32:' + out_path('mapatlas.png')])
    with open(out_path('mapatlas.json'), 'w') as f:
        json.dump({'frames': frames}, f, separators=(',', ':'))
    made.append('mapatlas.png')
    made.append('mapatlas.json')

    # gui / hud atlases: every other UI image of this script, HUD pieces in hud.png
    sheets = set(n for n, _, _ in GL_SHEETS)
    ui = [n for n in made if n.endswith('.png') and n not in sheets and n not in GL_SINGLE
          and not n.startswith('TrebuchetMS_') and n not in ('mapatlas.png', 'gui.png', 'hud.png')]
    hud = sorted(n for n in ui if n.startswith('hud_'))
    gui = sorted(n for n in ui if not n.startswith('hud_'))
    write_atlas('hudatlas.json', 'hud.png', hud, 256)
    write_atlas('guiatlas.json', 'gui.png', gui, 512)


GL_FONT_SIZES = (14, 18, 22, 26, 30, 34, 38)
GL_FONT_CHARS = [chr(c) for c in range(32, 127)] + [chr(c) for c in range(160, 256)]


def make_gl_fonts():
    import json
    for size in GL_FONT_SIZES:
        point = int(round(size * 0.8))
        w = int(math.ceil(point * 0.61))
        per_row = 16
        rows = (len(GL_FONT_CHARS) + per_row - 1) // per_row
        name = 'TrebuchetMS_%d_se' % size
        # power-of-two texture: GL_REPEAT wrapping (TextureUtils) needs it on plain GLES 2
        args = [CONVERT, '-size', '%dx%d' % (pow2(per_row * w), pow2(rows * size)), 'xc:none',
                '-font', 'DejaVu-Sans-Mono', '-pointsize', str(point), '-fill', 'white',
                '-gravity', 'NorthWest']
        glyphs = {}
        for i, ch in enumerate(GL_FONT_CHARS):
            x, y = (i % per_row) * w, (i // per_row) * size
            glyphs[ch] = {'glyph': ch, 'x': x, 'y': y, 'w': w}
            if ch.strip():
                text = ch.replace('\\', '\\\\').replace('%', '%%').replace('@', '\\@')
                args += ['-annotate', '+%d+%d' % (x, y), text]
        args += ['-strip', '-define', 'png:exclude-chunks=date,time', 'PNG32:' + out_path(name + '.png')]
        subprocess.check_call(args)
        with open(out_path(name + '.json'), 'w', encoding='utf-8') as f:
            json.dump({'size': size, 'glyphs': glyphs}, f, ensure_ascii=False, sort_keys=True,
                      separators=(',', ':'))
        made.append(name + '.png')
        made.append(name + '.json')


# --------------------------------------------------------------------------------------------
# Music and sounds: opened with assets.openFd(name) from the assets root, no folder prefix.

# Music: the screens' own tracks plus every theme's music named in themes.bin.
MUSIC = [('intro.mp3', 440), ('death.mp3', 220), ('win.mp3', 660), ('dungeon.mp3', 330)]
# Sounds: the bow shot (Player.java:515) and the footstep / spell sounds named in the data.
SOUNDS = [('ArrowShot8.wav', 'noise', 0.15), ('footstep.wav', 'brownnoise', 0.08),
          ('spell.wav', 'sine 900', 0.2)]


def extra_names():
    """Sound and music names read from the data files, when they exist: every printable UTF
    string in themes.bin, cells.bin and effects.bin that ends in .mp3/.wav/.ogg."""
    found = set()
    for data in ('themes.bin', 'cells.bin', 'effects.bin'):
        p = out_path(data)
        if not os.path.exists(p):
            continue
        b = open(p, 'rb').read()
        for i in range(len(b) - 2):
            n = (b[i] << 8) | b[i + 1]
            if 4 < n < 64 and i + 2 + n <= len(b):
                s = b[i + 2:i + 2 + n]
                try:
                    t = s.decode('ascii')
                except UnicodeDecodeError:
                    continue
                if t.isprintable() and '/' not in t and t.lower().endswith(('.mp3', '.wav', '.ogg')):
                    found.add(t)
    return found


def make_audio():
    known = set(n for n, _ in MUSIC) | set(n for n, _, _ in SOUNDS)
    music = list(MUSIC)
    sounds = list(SOUNDS)
    for n in sorted(extra_names() - known):
        if n.lower().endswith('.mp3'):
            music.append((n, 300 + 40 * len(music)))
        else:
            sounds.append((n, 'sine 700', 0.15))
    for name, freq in music:
        # 1 s of a soft tone, mono 22 kHz
        subprocess.check_call([SOX, '-q', '-R', '-D', '-n', '-r', '22050', '-c', '1', out_path(name),
                               'synth', '1.0', 'sine', str(freq), 'fade', '0.05', '1.0', '0.2',
                               'vol', '0.3'])
        made.append(name)
    for name, synth, dur in sounds:
        args = [SOX, '-q', '-R', '-D', '-n', '-r', '11025', '-c', '1', '-b', '16']
        if name.lower().endswith('.ogg'):
            args = [SOX, '-q', '-R', '-D', '-n', '-r', '22050', '-c', '1']
        subprocess.check_call(args + [out_path(name), 'synth', str(dur)] + synth.split()
                              + ['fade', '0.01', str(dur), '0.05', 'vol', '0.4'])
        made.append(name)


def main():
    if not CONVERT or not os.path.exists(CONVERT):
        sys.exit('ImageMagick convert not found: apt-get install -y imagemagick')
    if not os.path.exists(SOX):
        sys.exit('sox not found: apt-get install -y sox libsox-fmt-mp3')
    os.makedirs(ASSETS, exist_ok=True)
    tmp = tempfile.mkdtemp(prefix='placeholders')
    try:
        make_monsters()
        make_items()
        make_world()
        make_bitmask()
        make_maskalpha()
        make_cursors()
        make_effects()
        make_statusicons()
        make_icons(tmp)
        make_menu_frame()
        make_class_images()
        make_slots()
        make_slot_sheets(tmp)
        make_hud()
        make_screens()
        make_gl_fonts()
        make_gl_atlases(tmp)
        make_audio()
    finally:
        shutil.rmtree(tmp, ignore_errors=True)
    total = sum(os.path.getsize(out_path(n)) for n in made)
    print('%d files, %d bytes, in %s' % (len(made), total, ASSETS))


if __name__ == '__main__':
    main()
