# the katana of the second boss (katana.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
2
0 0 24 3 4 -50  0 0   # 0 held
0 0 30 4 4 -44  0 1  4 -48 34 -38   # 1 swing
