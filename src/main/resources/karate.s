# the karate man: the master of the intro, and two bosses (karate.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
10
0 0 24 66 -12 -66  1 0  -10 -66 10 0   # 0 walk
0 0 26 64 -13 -64  1 0  -10 -66 10 0   # 1 walk
0 0 24 66 -12 -66  1 0  -10 -66 10 0   # 2 wait
0 0 36 66 -12 -66  1 1  -10 -66 10 0  8 -56 30 -46   # 3 punch
0 0 40 66 -12 -66  1 1  -10 -66 10 0  8 -30 32 -18   # 4 kick
0 0 30 66 -12 -66  1 0  -10 -66 10 0   # 5 swing
0 0 26 66 -13 -66  1 0  -10 -66 10 0   # 6 block
0 0 44 56 -14 -66  1 1  -10 -66 10 0  10 -50 34 -36   # 7 flying kick
0 0 28 66 -14 -66  1 0  -10 -66 10 0   # 8 stance
0 0 64 16 -32 -16  0 0   # 9 down
