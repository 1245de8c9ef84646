#!/usr/bin/env python3
"""Stand-in for the IPS1 network power switch (one relay) with its telnet-style login.

Not the real hardware: on TCP 127.0.0.1:<port> it asks "Username:", echoes the name, asks
"Password:", then answers a prompt (or "Login incorrect"). In command mode it takes one letter
and CR and answers three bytes [letter, state, CR]: S reads the relay, E switches it on, A off.

  python3 ips1_switch.py [port] [--user NAME] [--password WORD]   (default 23, empty, empty)

The driver always uses port 23. Lines on standard input switch the relay at the device:
"relay on" / "relay off"; the switch then reports the new state. "mute" stops all answers.
"""
import sys
import threading

from telnet_login import login, option, port_argument, read_line, serve_forever

user, password = option("--user", ""), option("--password", "")
relay = [0]
muted = [False]
clients = []


def serve(conn):
    with conn:
        if not login(conn, user, password, b"IPS1>"):
            return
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
            if muted[0]:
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
        elif words == ["mute"]:
            muted[0] = True
            print("muted", flush=True)


if __name__ == "__main__":
    threading.Thread(target=read_stdin, daemon=True).start()
    serve_forever(port_argument(23), serve, "IPS1 switch")
