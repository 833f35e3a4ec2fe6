# the HUD (pantalla.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
9
0 0 70 7 -70 -4  0 0   # 0 energy bar
0 0 4 11 -2 -6  0 0   # 1 bar joint
0 0 1 1 0 0  0 0   # 2 unused
0 0 12 4 -70 -12  0 0   # 3 girl label
0 0 36 14 -34 5  0 0   # 4 timer panel
0 0 72 14 -2 5  0 0   # 5 score panel
0 0 12 4 58 -12  0 0   # 6 boss label
0 0 142 1 -71 5  0 0   # 7 bar rule
0 0 5 4 2 -12  0 0   # 8 life
