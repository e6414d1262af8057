#!/usr/bin/env python3
"""Writes src/main/resources/res/level1-mansion-1.nld from the map below.

The file is read by LevelLoader and the Trigger.load* readers, in this order: header, tiles
grouped by column, mover paths, movers, props and crates, exits, cameras, crate targets,
keycards, hotspots, collectables, then start/goal/buttons/plates/gateways/labels.
Run: python3 tools/make_level.py
"""
import os
import struct

# x runs across (the code's "row"), y runs down (the code's "col"); tiles[x][y].
MAP = [
    "#########      ######E############E#####",
    "#A......#      #G.........$.##.X.......#",
    "#....!..#      #............##.g.......#",
    "#..@....###C####............##.........#",
    "#...........................############",
    "#.......########..T.........#           ",
    "#.......#      #............# ######### ",
    "####1##############.##Q#8##.# #.......# ",
    "#...p.=W##..B..##......#.$#S# #.#o#o#.# ",
    "#.c...t###.....##......#..#.# #.#####.# ",
    "#.......##.....##.D....#H##.# #.#####.# ",
    "#.c...t.##$..Z.##......#  #.# #.#####Y# ",
    "#.......################  #.# #R####### ",
    "####2####                 #.# ######### ",
    "#.......#                 #.#           ",
    "#.......#              ####4##########  ",
    "#.P.....E              #.............#  ",
    "#..!....#              #.............#  ",
    "#.......#              #.............#  ",
    "#########              #.............#  ",
    "                       #.............#  ",
    "                       #.V...........#  ",
    "                       #.............#  ",
    "                       #.............#  ",
    "                       #.............#  ",
    "                       #.............#  ",
    "                       #.............#  ",
    "                       #######..N#####  ",
    "                           #......#     ",
    "                           #...F..#     ",
    "                           #......#     ",
    "                           ########     ",
]
# What each map character becomes; see tile() for the puzzleArea (crate-room entry), barrier
# and gateMask flags.
FLOOR, WALL, DESK, GATE = 0, 10, 14, 9
WALKABLE = set(".@AB$!GFgRoSTDVpc=tWYZ")
GATES = {"1": 1, "2": 2, "4": 4, "8": 8}  # keycard bit the gate needs
DESKS = set("XQP")  # blocking furniture; Q holds keycard 0, P is the clue note

CRATE_SPRITE = 20
KEYPAD_FACING = 2  # Lewis faces down onto the keypad

W = len(MAP[0])
H = len(MAP)
assert all(len(row) == W for row in MAP), [len(r) for r in MAP]


def cells(ch):
    return [(x, y) for y in range(H) for x in range(W) if MAP[y][x] == ch]


def cell(ch):
    found = cells(ch)
    assert len(found) == 1, (ch, found)
    return found[0]


def tile(ch):
    """(type, spriteIndex, puzzleArea, barrier, gateMask) of a map character."""
    if ch in GATES:
        return GATE, 0, False, False, GATES[ch]
    if ch in WALKABLE:
        return FLOOR, 0, ch == "p", ch == "=", 0
    if ch in DESKS:
        return DESK, 0, False, False, 0
    return WALL, KEYPAD_FACING if ch == "N" else 0, False, False, 0


# Exits: (cell, targets as 1-based exit indexes, direction of the landing cell, visible, auto).
# Visible false means the exit needs bonus flag 0; auto exits are taken by stepping onto them.
A, B = cell("A"), cell("B")
E1, E2, E3 = cells("E")  # row by row: hub, RC room, clue room
EXITS = [
    (A, [2], 2, True, True),
    (B, [1], 2, True, True),
    (E1, [3, 4, 5], 2, True, False),
    (E2, [3, 4, 5], 2, True, False),
    (E3, [3, 4, 5], 1, True, False),
    (cell("H"), [1], 0, False, False),
]
# Mover paths: nodes of (x, y, wait ms, facing at the end of the wait, speed, turn interval
# with its sign as the turning direction).
PATHS = [
    [(18, 5, 1500, 3, 200, 400), (26, 5, 1500, 1, 200, -400)],
    [(17, 10, 800, 3, 250, 0), (22, 10, 800, 1, 250, 0)],
    [(25, 21, 2000, 3, 150, 500), (36, 21, 2000, 1, 150, -500)],
]
# Movers: (type 0 guard / 1 dog, cell, first facing, path number or 0, speed, level key).
MOVERS = [
    (0, cell("T"), 3, 1, 100, 1),
    (0, cell("S"), 2, 0, 100, 1),
    (1, cell("D"), 3, 2, 100, 1),
    (0, cell("V"), 3, 3, 100, 2),
]
# Camera: (cell, facing 0 right / 1 up / 2 left / 3 down, spread, swing limit, swing speed),
# angles in thousandths of a radian.
CAMERAS = [(cell("C"), 3, 600, 1000, 500)]
# Keycards in index order: (present flag, kind, cell). A card that is not present is drawn on
# the floor; card 1 shows only once the crates are solved.
KEYCARDS = [(True, 0, cell("Q")), (True, 1, cell("W")), (False, 2, cell("Y")), (False, 3, cell("Z"))]
# Hotspots: cell -> effects (eventId, one-shot). 1 = stepped on, 2 = gate passed, 3 = gate bumped.
HOTSPOTS = [
    ((5, 2), [(1, True)]),
    (cell("1"), [(3, False), (2, True)]),
    ((3, 17), [(1, False)]),
]
LABELS = [((2, 7), "sign_lab"), ((29, 27), "sign_vault")]
PROPS = [(cell("P"), "note", True, False), (cell("N"), "keypad", False, True)]  # selectable, interactive


def write(filename):
    out = bytearray()
    i = lambda v: out.extend(struct.pack(">i", v))
    b = lambda v: out.extend(struct.pack(">b", v))
    z = lambda v: out.extend(struct.pack(">?", v))

    def utf(s):
        data = s.encode("ascii")
        out.extend(struct.pack(">H", len(data)) + data)

    start, finish = cell("@"), cell("F")
    i(W); i(H); i(start[0]); i(start[1]); b(2); i(finish[0]); i(finish[1])
    columns = [(y, [x for x in range(W) if MAP[y][x] != " "]) for y in range(H)]
    columns = [c for c in columns if c[1]]
    i(len(columns))
    for y, xs in columns:
        i(y); i(len(xs))
        for x in xs:
            kind, sprite, puzzle_area, barrier, mask = tile(MAP[y][x])
            i(x); b(kind); b(sprite); z(puzzle_area); z(barrier); b(mask)
    i(len(PATHS))
    for path in PATHS:
        i(len(path))
        for x, y, wait, facing, speed, turn in path:
            i(x); i(y); i(wait); b(facing); i(speed); i(turn)
    i(len(MOVERS))
    for kind, (x, y), facing, path, speed, key in MOVERS:
        b(kind); i(x); i(y); b(facing); i(path); i(speed); i(key)
    crates = cells("c")
    i(len(crates) + len(PROPS)); i(len(crates)); i(0)
    for x, y in crates:
        i(x); i(y); b(0); z(True); z(False); z(False); b(CRATE_SPRITE); z(False)
    for (x, y), name, selectable, interactive in PROPS:
        i(x); i(y); b(0); z(False); z(interactive); z(selectable); b(-128); z(True); utf(name)
    i(len(EXITS))
    for (x, y), targets, direction, visible, auto in EXITS:
        targets = targets + [0] * (3 - len(targets))
        for t in targets:
            i(t)
        i(0); i(0); i(x); i(y); z(visible); z(auto); b(direction)
    i(len(CAMERAS))
    for (x, y), facing, spread, limit, speed in CAMERAS:
        i(x); i(y); b(facing); i(spread); i(limit); i(speed)
    targets = cells("t")
    i(len(targets))
    for x, y in targets:
        i(x); i(y)
    i(len(KEYCARDS))
    for present, kind, (x, y) in KEYCARDS:
        z(present); b(kind); i(x); i(y)
    i(len(HOTSPOTS))
    for (x, y), effects in HOTSPOTS:
        i(x); i(y); i(len(effects))
        for event, one_shot in effects:
            i(event); z(one_shot); i(1)
    collectables = cells("$")
    i(len(collectables))
    for n, (x, y) in enumerate(collectables):
        utf("collectable%d" % n); i(x); i(y); b(0)
    rc, goal = cell("R"), cell("G")
    i(rc[0]); i(rc[1]); i(goal[0]); i(goal[1])
    for group in (cells("o"), [], cells("g")):
        i(len(group))
        for x, y in group:
            i(x); i(y)
    i(len(LABELS))
    for (x, y), name in LABELS:
        i(x); i(y); utf(name)
    with open(filename, "wb") as f:
        f.write(out)


if __name__ == "__main__":
    root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
    write(os.path.join(root, "src", "main", "resources", "res", "level1-mansion-1.nld"))
