# the third monster, which drops from above (m2.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
5
0 0 24 60 -12 -60  1 1  -10 -62 10 0  -10 -60 10 -4   # 0 walk
0 0 26 58 -13 -58  1 1  -10 -62 10 0  -10 -60 10 -4   # 1 walk
0 0 24 60 -12 -60  1 1  -10 -62 10 0  -10 -60 10 -4   # 2 falling
0 0 30 50 -15 -60  1 1  -10 -60 10 -10  -10 -60 10 -10   # 3 drifting
0 0 60 16 -30 -16  0 0   # 4 down
