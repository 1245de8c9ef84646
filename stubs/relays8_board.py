#!/usr/bin/env python3
"""Stand-in for a chain of RELAYS8 boards (8 relays each, addresses 1..N).

Not the real hardware: it answers the 4-byte frames [cmd, addr, data, cmd^addr^data] as the
RELAYS8 driver sends them and keeps each board's relays. Replies carry the inverted command
code (NOP FF, SETUP FE, GET FD, SET FC); a bad checksum is answered with FF (NACK); until SETUP
has run, commands are echoed back as an unset board does.

  python3 relays8_board.py [port | /path/of/pty] [--boards N] [--once]

A number is a TCP port on 127.0.0.1 (default 7101); a path is the far end of a socat pty pair
for a serial run. Every relay change is printed as "board <addr> relays <mask>".
"""
import os
import socket
import sys
import threading
import tty

args = [a for a in sys.argv[1:] if not a.startswith("--")]
boards = 1
if "--boards" in sys.argv:
    boards = int(sys.argv[sys.argv.index("--boards") + 1])
    args = [a for a in args if a != str(boards)]
relays = {addr: 0 for addr in range(1, boards + 1)}
setup_done = [False]


def reply(cmd, addr, data):
    return bytes([cmd, addr, data, cmd ^ addr ^ data])


def answer(msg):
    cmd, addr, data, check = msg
    if cmd ^ addr ^ data != check:
        return reply(0xFF, addr, 0)
    if cmd == 0x01:
        setup_done[0] = True
        # the set-up frame is passed on to the next board with the next free address
        return reply(0xFE, addr, 0) + reply(0x01, boards + 1, 0)
    if not setup_done[0]:
        return bytes(msg)
    if cmd == 0x00:
        return reply(0xFF, addr, 0)
    if addr not in relays:
        return b""
    if cmd == 0x02:
        return reply(0xFD, addr, relays[addr])
    if cmd == 0x03:
        relays[addr] = data
        print("board %d relays %d" % (addr, data), flush=True)
        return reply(0xFC, addr, relays[addr])
    return reply(0xFF, addr, 0)


def serve(read, write):
    buffer = bytearray()
    while True:
        data = read()
        if not data:
            return
        buffer += data
        while len(buffer) >= 4:
            msg = bytes(buffer[:4])
            del buffer[:4]
            write(answer(msg))


def main():
    target = args[0] if args else "7101"
    if not target.isdigit():
        fd = os.open(target, os.O_RDWR | os.O_NOCTTY)
        tty.setraw(fd)
        print("RELAYS8 boards on %s" % target, flush=True)
        serve(lambda: os.read(fd, 64), lambda b: os.write(fd, b))
        return
    server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", int(target)))
    server.listen(5)
    print("RELAYS8 boards listening on 127.0.0.1:%s" % target, flush=True)
    while True:
        conn, _ = server.accept()
        if "--once" in sys.argv:
            # closed before the first answer, so the client's own listener can take the port
            server.close()
            serve(lambda: conn.recv(64), conn.sendall)
            return
        threading.Thread(target=serve, args=(lambda c=conn: c.recv(64), conn.sendall), daemon=True).start()


if __name__ == "__main__":
    main()
