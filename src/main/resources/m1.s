# the second monster, a grabber (m1.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
4
0 0 24 62 -12 -62  1 1  -10 -62 10 0  6 -52 16 -36   # 0 walk
0 0 26 60 -13 -60  1 1  -10 -62 10 0  6 -52 16 -36   # 1 walk
0 0 60 16 -30 -16  0 0   # 2 down
0 0 28 62 -14 -62  1 0  -10 -62 10 0   # 3 holding
