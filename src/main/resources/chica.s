# the girl (chica.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
14
0 0 20 64 -10 -64  1 0  -8 -64 8 0   # 0 stand
0 0 20 64 -10 -64  1 0  -8 -64 8 0   # 1 walk
0 0 22 62 -11 -62  1 0  -8 -64 8 0   # 2 walk
0 0 32 64 -10 -64  1 1  -8 -64 8 0  6 -54 22 -46   # 3 punch
0 0 22 48 -11 -48  1 0  -9 -48 9 0   # 4 crouch
0 0 32 48 -10 -48  1 1  -9 -48 9 0  6 -40 22 -32   # 5 crouch punch
0 0 36 64 -10 -64  1 1  -8 -64 8 0  8 -38 26 -28   # 6 kick
0 0 36 48 -10 -48  1 1  -9 -48 9 0  8 -12 26 -2   # 7 crouch kick
0 0 20 52 -10 -56  1 0  -8 -56 8 -4   # 8 jump
0 0 34 52 -10 -56  1 1  -8 -56 8 -4  6 -34 24 -14   # 9 air attack
0 0 20 64 -10 -64  1 0  -8 -64 8 0   # 10 held
0 0 22 60 -12 -60  1 0  -8 -64 8 0   # 11 hurt
0 0 60 16 -30 -16  0 0   # 12 down
0 0 12 12 -6 -6  0 0   # 13 spark
