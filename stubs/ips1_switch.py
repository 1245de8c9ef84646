#!/usr/bin/env python3
"""Stand-in for the IPS1 network power switch (one relay) with its telnet-style login.

Not the real hardware: on TCP 127.0.0.1:<port> it asks "Username:", echoes the name, asks
"Password:", then answers a prompt (or "Login incorrect"). In command mode it takes one letter
and CR and answers three bytes [letter, state, CR]: S reads the relay, E switches it on, A off.

  python3 ips1_switch.py [port] [--user NAME] [--password WORD]   (default 23, empty, empty)

The driver always uses port 23. Lines on standard input switch the relay at the device:
"relay on" / "relay off"; the switch then reports the new state.
"""
import socket
import sys
import threading


def option(name, default):
    return sys.argv[sys.argv.index(name) + 1] if name in sys.argv else default


user, password = option("--user", ""), option("--password", "")
relay = [0]
clients = []


def read_line(conn, echo):
    line = bytearray()
    while True:
        data = conn.recv(1)
        if not data:
            return None
        if data == b"\r":
            return line.decode("latin-1")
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
        print("login %r" % name, flush=True)
        conn.sendall(b"\r\nIPS1>")
        clients.append(conn)
        while True:
            line = read_line(conn, False)
            if line is None:
                clients.remove(conn)
                return
            if line in ("E", "A"):
                relay[0] = 1 if line == "E" else 0
                print("relay %s" % ("on" if relay[0] else "off"), flush=True)
            elif line == "S":
                print("status %d" % relay[0], flush=True)
            else:
                continue
            conn.sendall(bytes([ord(line), relay[0], 13]))


def read_stdin():
    for line in sys.stdin:
        words = line.split()
        if len(words) == 2 and words[0] == "relay":
            relay[0] = 1 if words[1] == "on" else 0
            print("relay %s" % words[1], flush=True)
            for conn in list(clients):
                conn.sendall(bytes([ord("S"), relay[0], 13]))


def main():
    args = [a for a in sys.argv[1:] if not a.startswith("--") and a not in (user, password)]
    port = int(args[0]) if args else 23
    server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", port))
    server.listen(5)
    print("IPS1 switch listening on 127.0.0.1:%d" % port, flush=True)
    threading.Thread(target=read_stdin, daemon=True).start()
    while True:
        conn, _ = server.accept()
        threading.Thread(target=serve, args=(conn,), daemon=True).start()


if __name__ == "__main__":
    main()
