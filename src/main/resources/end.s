# the people of the ending (end.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
8
0 0 20 60 -10 -60  0 0   # 0 master
0 0 22 58 -11 -58  0 0   # 1 master, bowing
0 0 24 56 -12 -56  0 0   # 2 villager
0 0 26 54 -13 -54  0 0   # 3 child
0 0 28 52 -14 -52  0 0   # 4 hero
0 0 30 50 -15 -50  0 0   # 5 hero
0 0 32 48 -16 -48  0 0   # 6 villager, waving
0 0 34 46 -17 -46  0 0   # 7 hero
