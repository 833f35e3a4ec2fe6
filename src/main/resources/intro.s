# the villagers of the intro (intro.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
4
0 0 20 60 -10 -60  0 0   # 0 villager
0 0 22 58 -11 -58  0 0   # 1 villager
0 0 16 40 -8 -40  0 0   # 2 child
0 0 18 38 -9 -38  0 0   # 3 child
