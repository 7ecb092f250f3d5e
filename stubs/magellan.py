#!/usr/bin/env python3
"""Stand-in for the Magellan space mouse, a serial device these machines lack.

It makes a pseudo-terminal and a link to it at LINK, prints the command bytes SKIT sends to it,
and once a burst of commands has arrived (SKIT's set-up when it opens the port) sends the packets
of SCRIPT in the device's format. It only encodes what the script says:
  each packet ends with 0x0d; a key packet is 'k' and three bytes of button bits; a position
  packet is 'd' and 24 bytes: six values (x, y, z, then the rotations about x, y, z), each four
  bytes carrying one nibble of value + 32768, high nibble first, as 0x30 + nibble.

    python3 stubs/magellan.py LINK SCRIPT

Script lines (blank lines and lines starting with # are skipped):
    pos X Y Z RX RY RZ [COUNT]   a position packet, COUNT times (default 1), 20 ms apart
    key B0 B1 B2                 a key packet with these three bytes of button bits
    sleep MS
"""
import os
import select
import sys
import time
import tty


def packet(header, body):
    return header + bytes(body) + b'\r'


def position(values):
    return packet(b'd', [0x30 | (v + 32768) >> shift & 0xf for v in values for shift in (12, 8, 4, 0)])


def play(master, lines):
    for line in lines:
        words = line.split()
        if not words or words[0].startswith('#'):
            continue
        if words[0] == 'sleep':
            time.sleep(int(words[1]) / 1000)
        elif words[0] == 'key':
            os.write(master, packet(b'k', [int(w, 0) for w in words[1:4]]))
        elif words[0] == 'pos':
            data = position([int(w) for w in words[1:7]])
            for _ in range(int(words[7]) if len(words) > 7 else 1):
                os.write(master, data)
                time.sleep(0.02)


def main():
    link, script = sys.argv[1], sys.argv[2]
    with open(script) as f:
        lines = f.readlines()
    # The slave end stays open here too, so SKIT can close and reopen the port between sessions.
    master, slave = os.openpty()
    tty.setraw(slave)
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    print('Magellan stand-in on', os.ttyname(slave), 'linked at', link, flush=True)
    received = False
    while True:
        if select.select([master], [], [], 0.5)[0]:
            print('SKIT sent', os.read(master, 256).hex(' '), flush=True)
            received = True
        elif received:
            print('playing', script, flush=True)
            play(master, lines)
            received = False


if __name__ == '__main__':
    main()
