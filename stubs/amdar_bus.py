#!/usr/bin/env python3
"""Stand-in for the AMDAR shutter bus interface behind a serial-to-TCP port server.

Not the real hardware: it takes the 8-byte frames the AMDAR driver writes, '>' A1 A2 A3 A4 CH
CMD '<' (CMD 'u' up, 'd' down, 's' stop; CH '0' end position, '1' pulse), keeps the travel
state of each address and channel and prints it, e.g. "1001 1 up". It sends nothing back.

  python3 amdar_bus.py [port | /path/of/pty]        (default TCP 127.0.0.1:7901)
"""
import os
import socket
import sys
import threading
import tty

MOVES = {"u": "up", "d": "down", "s": "stopped"}
travel = {}


def serve(read):
    buffer = b""
    while True:
        data = read()
        if not data:
            return
        buffer += data
        while b">" in buffer and b"<" in buffer[buffer.index(b">"):]:
            start = buffer.index(b">")
            end = buffer.index(b"<", start)
            frame = buffer[start + 1:end].decode("latin-1")
            buffer = buffer[end + 1:]
            if len(frame) == 6 and frame[5] in MOVES:
                address, channel = frame[:4], frame[4]
                travel[(address, channel)] = MOVES[frame[5]]
                print("%s %s %s" % (address, channel, MOVES[frame[5]]), flush=True)
            else:
                print("bad frame %r" % frame, flush=True)


def main():
    target = sys.argv[1] if len(sys.argv) > 1 else "7901"
    if not target.isdigit():
        fd = os.open(target, os.O_RDWR | os.O_NOCTTY)
        tty.setraw(fd)
        print("AMDAR bus on %s" % target, flush=True)
        serve(lambda: os.read(fd, 64))
        return
    server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", int(target)))
    server.listen(5)
    print("AMDAR bus listening on 127.0.0.1:%s" % target, flush=True)
    while True:
        conn, _ = server.accept()
        threading.Thread(target=serve, args=(lambda c=conn: c.recv(64),), daemon=True).start()


if __name__ == "__main__":
    main()
