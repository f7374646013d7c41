# Writes a short MPEG-1 Layer I stream to standard output, built bit by bit from the layout of
# ISO/IEC 11172-3, 2.4.1: 48 kHz, 384 kbit/s, joint stereo with the bound changing every frame.
# Each coded subband carries a slow sine at its own allocation and scale factor. The reference
# is mpg123's decoding: python3 layer1.py > layer1.mp1; mpg123 --no-gapless -s layer1.mp1
import math, sys

class Bits:
    def __init__(self): self.bits = []
    def put(self, value, n): self.bits += [value >> (n - 1 - i) & 1 for i in range(n)]
    def bytes(self, length):
        assert len(self.bits) <= 8 * length
        self.bits += [0] * (8 * length - len(self.bits))
        return bytes(int(''.join(map(str, self.bits[i:i + 8])), 2) for i in range(0, len(self.bits), 8))

out = b''
for f in range(12):
    ext = f % 4
    bound = 4 * (ext + 1)
    b = Bits()
    b.put(0xfff, 12); b.put(1, 1); b.put(3, 2); b.put(1, 1)   # MPEG-1, Layer I, no CRC
    b.put(12, 4); b.put(1, 2); b.put(0, 1); b.put(0, 1)       # 384 kbit/s, 48 kHz, no padding
    b.put(1, 2); b.put(ext, 2); b.put(0, 4)                   # joint stereo
    alloc = [[(sb * 5 + ch * 3 + f) % 6 + 1 if sb < 20 else 0 for sb in range(32)] for ch in range(2)]
    for sb in range(32):
        if sb >= bound: alloc[1][sb] = alloc[0][sb]
        for ch in range(2 if sb < bound else 1): b.put(alloc[ch][sb], 4)
    for sb in range(32):
        for ch in range(2):
            if alloc[ch][sb]: b.put((sb + 7 * ch + f) % 20 + 8, 6)
    for s in range(12):
        for sb in range(32):
            for ch in range(2 if sb < bound else 1):
                nb = alloc[ch][sb] + 1
                if nb > 1:
                    n = (1 << nb) - 1
                    x = math.sin(2 * math.pi * (f * 12 + s) / (16 + sb) + ch)
                    b.put(min(n - 1, int((x + 1) / 2 * n)), nb)
    out += b.bytes(384)
sys.stdout.buffer.write(out)
