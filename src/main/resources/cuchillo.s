# a hero's knife (cuchillo.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
2
0 0 12 3 4 -40  0 0   # 0 held
0 0 12 3 -6 -1  0 1  -6 -3 6 3   # 1 flying
