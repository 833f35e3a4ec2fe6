# the fourth monster, which swings up and down (m3.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
3
0 0 28 28 -14 -28  1 1  -12 -28 12 0  -12 -28 12 0   # 0 swing
0 0 30 26 -15 -26  1 1  -12 -28 12 0  -12 -28 12 0   # 1 swing
0 0 40 12 -20 -12  0 0   # 2 down
