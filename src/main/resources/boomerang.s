# the boomerang of the fourth boss (boomerang.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
3
0 0 10 10 4 -50  0 0   # 0 held
0 0 12 12 4 -56  0 0   # 1 thrown
0 0 14 14 -7 -7  0 1  -7 -7 7 7   # 2 flying
