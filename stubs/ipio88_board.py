#!/usr/bin/env python3
"""Stand-in for the IPIO88 network I/O board (8 inputs, 8 outputs) with its telnet-style console.

Not the real hardware: on TCP 127.0.0.1:<port> it asks "Username:", echoes each character of
the name, asks "Password:" and answers the prompt "IPIO88>" for the name and password given
(or "Login incorrect"). After the login it answers the input request E,CR and the output
request A,CR with the bits it keeps, padded to 8 bytes as the driver reads them.

  python3 ipio88_board.py [port] [--user NAME] [--password WORD]     (default 23, admin, secret)

Lines on standard input change the inputs: "input <mask>" (0..255, bit0 = input 1).
"""
import socket
import sys
import threading


def option(name, default):
    return sys.argv[sys.argv.index(name) + 1] if name in sys.argv else default


user, password = option("--user", "admin"), option("--password", "secret")
state = {"inputs": 0, "outputs": 0}


def read_line(conn, echo):
    line = bytearray()
    while True:
        data = conn.recv(1)
        if not data:
            return None
        if data == b"\r":
            return line.decode("latin-1")
        if data == b"\n":
            continue
        line += data
        if echo:
            conn.sendall(data)


def serve(conn):
    with conn:
        conn.sendall(b"\r\nUsername:")
        name = read_line(conn, True)
        conn.sendall(b"\r\nPassword:")
        word = read_line(conn, False)
        if name != user or word != password:
            conn.sendall(b"\r\nLogin incorrect\r\n")
            return
        print("login %s" % name, flush=True)
        conn.sendall(b"\r\nIPIO88>")
        while True:
            line = read_line(conn, False)
            if line is None:
                return
            if line == "E":
                conn.sendall(bytes([0x45, state["inputs"], 13, 10]) * 2)
            elif line == "A":
                conn.sendall(bytes([0x41, state["outputs"], 13, 10]) * 2)


def read_stdin():
    for line in sys.stdin:
        words = line.split()
        if len(words) == 2 and words[0] == "input":
            state["inputs"] = int(words[1]) & 0xFF
            print("inputs %d" % state["inputs"], flush=True)


def main():
    args = [a for a in sys.argv[1:] if not a.startswith("--") and a not in (user, password)]
    port = int(args[0]) if args else 23
    server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", port))
    server.listen(5)
    print("IPIO88 board listening on 127.0.0.1:%d" % port, flush=True)
    threading.Thread(target=read_stdin, daemon=True).start()
    while True:
        conn, _ = server.accept()
        threading.Thread(target=serve, args=(conn,), daemon=True).start()


if __name__ == "__main__":
    main()
