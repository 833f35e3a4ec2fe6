# the spear of the third boss and its flames (lanza.png)
# frames; then each frame: x y width height dx dy, body and attack box counts, boxes (left top right bottom)
5
0 0 30 3 4 -50  0 0   # 0 held
0 0 40 4 4 -44  0 1  4 -48 44 -40   # 1 thrust
0 0 4 40 6 -70  0 0   # 2 raised
0 0 10 6 20 -56  0 0   # 3 spearhead
0 0 10 10 -5 -5  0 1  -5 -5 5 5   # 4 flame
