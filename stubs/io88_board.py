#!/usr/bin/env python3
"""Stand-in for the IO88 I/O board (8 inputs, 8 outputs) behind a serial-to-TCP port server.

Not the real hardware: it speaks the board's frame protocol as the IO88 driver speaks it
(STX data ETX, 0x02/0x03/0x05 inside data sent as 0x05 value+0x10, ACK 0x06 before ETX in
replies) on TCP 127.0.0.1:<port> and keeps the state of the outputs and inputs.

  python3 io88_board.py [port]            (default 7201)

Lines on standard input change the inputs: "input <mask>" (0..255, bit0 = input 1); the board
then sends an input report. Every change of the outputs is printed as "outputs <mask>".
With --once the listening socket is closed after the first client (a master program on the
same machine can then listen on the same port).
"""
import socket
import sys
import threading

STX, ETX, ESC, ACK = 0x02, 0x03, 0x05, 0x06
state = {"inputs": 0, "outputs": 0}
clients = []
lock = threading.Lock()


def escape(data):
    out = bytearray()
    for b in data:
        if b in (STX, ETX, ESC):
            out += bytes([ESC, b + 0x10])
        else:
            out.append(b)
    return bytes(out)


def unescape(data):
    out, i = bytearray(), 0
    while i < len(data):
        if data[i] == ESC and i + 1 < len(data):
            out.append(data[i + 1] - 0x10)
            i += 2
        else:
            out.append(data[i])
            i += 1
    return bytes(out)


def frame(*data):
    return bytes([STX]) + escape(bytes(data)) + bytes([ACK, ETX])


def set_outputs(mask):
    state["outputs"] = mask & 0xFF
    print("outputs %d" % state["outputs"], flush=True)


def answer(request):
    """The reply to one unescaped request (without STX/ETX)."""
    if not request:
        return bytes([STX, 0x15, ETX])
    cmd = request[0]
    if cmd == ord("I"):
        return frame(ord("I"), state["inputs"])
    if cmd == ord("O"):
        return frame(ord("O"), state["outputs"])
    if cmd == ord("s") and len(request) == 3 and request[1] < 8:
        bit = 1 << request[1]
        set_outputs(state["outputs"] | bit if request[2] else state["outputs"] & ~bit)
        return frame(state["outputs"])
    if cmd == ord("o") and len(request) == 2:
        set_outputs(request[1])
        return frame(ord("o"), state["outputs"])
    return bytes([STX, 0x15, ETX])


def serve(conn):
    buffer = bytearray()
    with conn:
        while True:
            data = conn.recv(1024)
            if not data:
                break
            buffer += data
            while STX in buffer and ETX in buffer[buffer.index(STX):]:
                start = buffer.index(STX)
                end = buffer.index(ETX, start)
                request = unescape(bytes(buffer[start + 1:end]))
                del buffer[:end + 1]
                with lock:
                    conn.sendall(answer(request))
    clients.remove(conn)


def read_stdin():
    for line in sys.stdin:
        words = line.split()
        if len(words) == 2 and words[0] == "input":
            state["inputs"] = int(words[1]) & 0xFF
            print("inputs %d" % state["inputs"], flush=True)
            for conn in list(clients):
                with lock:
                    conn.sendall(frame(ord("I"), state["inputs"]))


def main():
    args = [a for a in sys.argv[1:] if not a.startswith("--")]
    port = int(args[0]) if args else 7201
    server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", port))
    server.listen(5)
    print("IO88 board listening on 127.0.0.1:%d" % port, flush=True)
    threading.Thread(target=read_stdin, daemon=True).start()
    while True:
        conn, _ = server.accept()
        clients.append(conn)
        if "--once" in sys.argv:
            # closed before the first answer, so the client's own listener can take the port
            server.close()
            serve(conn)
            return
        threading.Thread(target=serve, args=(conn,), daemon=True).start()


if __name__ == "__main__":
    main()
