# a hero, and the first monster and the bosses that share its shape (m0.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
9
0 0 24 62 -12 -62  1 1  -10 -62 10 0  6 -52 16 -36   # 0 walk
0 0 26 60 -13 -60  1 1  -10 -62 10 0  6 -52 16 -36   # 1 walk
0 0 24 62 -12 -62  1 0  -10 -62 10 0   # 2 wait
0 0 30 62 -12 -62  1 0  -10 -62 10 0   # 3 throw
0 0 34 62 -12 -62  1 1  -10 -62 10 0  8 -50 28 -40   # 4 strike
0 0 24 58 -12 -58  1 0  -10 -62 10 0   # 5 flee
0 0 24 62 -12 -62  1 0  -10 -62 10 0   # 6 still
0 0 60 16 -30 -16  0 0   # 7 down
0 0 28 62 -14 -62  1 0  -10 -62 10 0   # 8 holding
