#!/usr/bin/env python3
"""Stand-in for the PLC-BUS adapter (serial, here behind a port server) and the units on the bus.

Not the real hardware: it takes the driver's 8-byte frames 02 05 UC HU CMD D1 D2 03, echoes each
as a 9-byte frame 02 06 UC HU CMD D1 D2 S 03 and, for a unit that is on the bus, sends the
follow-up frame the driver waits for about 0.1 s later: ACK (S 0x20) in one-phase mode, the
report frame in three-phase mode (CMD bit 0x40), status 0D/0E, signal 1A/1B, ID pulses.
It keeps each unit's on/off, dim level and fade rate and prints every change,
e.g. "FF C12 on 100 3".

  python3 plcbus_adapter.py [port | /path/of/pty] [--absent C12 ...]   (default TCP 127.0.0.1:10001)

Units named with --absent (user code FF) do not answer (echo only).
"""
import os
import socket
import sys
import threading
import time
import tty

units = {}          # (uc, hu) -> [on, level, fade]
scenes = {}         # (uc, hu) -> scene addresses
absent = set()
write_lock = threading.Lock()


def name(hu):
    return "%s%d" % (chr(ord("A") + (hu >> 4)), (hu & 0x0F) + 1)


def parse_name(text):
    return ((ord(text[0]) - ord("A")) << 4) | (int(text[1:]) - 1)


def unit(uc, hu):
    return units.setdefault((uc, hu), [False, 0, 3])


def show(uc, hu):
    on, level, fade = unit(uc, hu)
    print("%02X %s %s %d %d" % (uc, name(hu), "on" if on else "off", level, fade), flush=True)


def apply(uc, hu, base, d1, d2):
    room = [(uc, (hu & 0xF0) | u) for u in range(16)]
    user = [(uc, h) for h in range(256)]
    if base == 0x02:
        state = unit(uc, hu)
        state[0], state[1] = True, state[1] or 100
    elif base == 0x03:
        unit(uc, hu)[0] = False
    elif base == 0x0C:
        state = unit(uc, hu)
        state[1], state[2], state[0] = d1, d2, d1 > 0
    elif base in (0x04, 0x05):
        state = unit(uc, hu)
        state[1] = max(0, min(100, state[1] + (d1 if base == 0x05 else -d1)))
        state[0] = state[1] > 0
    elif base in (0x00, 0x01, 0x06, 0x07, 0x08, 0x09):
        for key in (room if base in (0x00, 0x01, 0x06) else user):
            if key in units or base in (0x01, 0x07):
                units.setdefault(key, [False, 100, 3])[0] = base in (0x01, 0x07)
        return
    elif base in (0x10, 0x11):
        units[(d1, d2)] = units.pop((uc, hu), [False, 0, 3])
        print("%02X %s moved to %02X %s" % (uc, name(hu), d1, name(d2)), flush=True)
        return
    elif base == 0x12:
        scenes.setdefault((uc, hu), set()).add((d1, d2))
        print("%02X %s scene %s" % (uc, name(hu), "on" if d1 == 2 else "off"), flush=True)
        return
    elif base in (0x13, 0x14):
        scenes.pop((uc, hu), None)
        print("%02X %s scenes erased" % (uc, name(hu)), flush=True)
        return
    else:
        return
    show(uc, hu)


def follow_up(uc, hu, cmd, d1, d2):
    base, ack, three = cmd & 0x1F, cmd & 0x20, cmd & 0x40
    if base == 0x0F:
        on, level, fade = unit(uc, hu)
        return bytes([2, 6, uc, hu, 0x0D if on else 0x0E, level, fade, 0, 3])
    if base in (0x18, 0x19):
        return bytes([2, 6, uc, hu, base + 2, 0x28, 0, 0, 3])
    if base in (0x1C, 0x1D):
        bits = 0
        for u in range(16):
            key = (uc, (hu & 0xF0) | u)
            if key in units and (base == 0x1C or units[key][0]):
                bits |= 1 << u
        reply_cmd = base + 2 if three else cmd
        return bytes([2, 6, uc, hu, reply_cmd, bits >> 8, bits & 0xFF, 0 if three else 0x40, 3])
    if three and ack and base in (0x02, 0x03):
        return bytes([2, 6, uc, hu, 0x0D if base == 0x02 else 0x0E, d1, d2, 0, 3])
    if three:
        return bytes([2, 6, uc, hu, base, d1, d2, 0, 3])
    if ack:
        return bytes([2, 6, uc, hu, cmd, d1, d2, 0x20, 3])
    return None


def handle(frame, write):
    uc, hu, cmd, d1, d2 = frame[2], frame[3], frame[4], frame[5], frame[6]
    with write_lock:
        write(bytes([2, 6, uc, hu, cmd, d1, d2, 0, 3]))
    if cmd == 0x0A and uc == 0 and hu == 0:
        return
    if (uc, hu) in absent:
        return
    apply(uc, hu, cmd & 0x1F, d1, d2)
    reply = follow_up(uc, hu, cmd, d1, d2)
    if reply:
        time.sleep(0.1)
        with write_lock:
            write(reply)


def serve(read, write):
    buffer = bytearray()
    while True:
        data = read()
        if not data:
            return
        buffer += data
        while len(buffer) >= 8:
            if buffer[0] != 2:
                del buffer[0]
                continue
            frame = bytes(buffer[:8])
            del buffer[:8]
            handle(frame, write)


def main():
    args = sys.argv[1:]
    if "--absent" in args:
        for text in args[args.index("--absent") + 1:]:
            absent.add((0xFF, parse_name(text)))
        args = args[:args.index("--absent")]
    target = args[0] if args else "10001"
    if not target.isdigit():
        fd = os.open(target, os.O_RDWR | os.O_NOCTTY)
        tty.setraw(fd)
        print("PLC-BUS adapter on %s" % target, flush=True)
        serve(lambda: os.read(fd, 64), lambda b: os.write(fd, b))
        return
    server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", int(target)))
    server.listen(5)
    print("PLC-BUS adapter listening on 127.0.0.1:%s" % target, flush=True)
    while True:
        conn, _ = server.accept()
        threading.Thread(target=serve, args=(lambda c=conn: c.recv(64), conn.sendall), daemon=True).start()


if __name__ == "__main__":
    main()
