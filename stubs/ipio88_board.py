#!/usr/bin/env python3
"""Stand-in for the IPIO88 network I/O board (8 inputs, 8 outputs) with its telnet-style console.

Not the real hardware: on TCP 127.0.0.1:<port> it asks "Username:", echoes each character of
the name, asks "Password:" and answers the prompt "IPIO88>" for the name and password given
(or "Login incorrect"). After the login it answers the input request E,CR and the output
request A,CR with the bits it keeps: letter, bits, CR, LF.

  python3 ipio88_board.py [port] [--user NAME] [--password WORD]     (default 23, admin, secret)

Lines on standard input change the inputs: "input <mask>" (0..255, bit0 = input 1).
"""
import sys
import threading

from telnet_login import login, option, port_argument, read_line, serve_forever

user, password = option("--user", "admin"), option("--password", "secret")
state = {"inputs": 0, "outputs": 0}


def serve(conn):
    with conn:
        if not login(conn, user, password, b"IPIO88>"):
            return
        while True:
            line = read_line(conn, False)
            if line is None:
                return
            if line == "E":
                conn.sendall(bytes([0x45, state["inputs"], 13, 10]))
            elif line == "A":
                conn.sendall(bytes([0x41, state["outputs"], 13, 10]))


def read_stdin():
    for line in sys.stdin:
        words = line.split()
        if len(words) == 2 and words[0] == "input":
            state["inputs"] = int(words[1]) & 0xFF
            print("inputs %d" % state["inputs"], flush=True)


if __name__ == "__main__":
    threading.Thread(target=read_stdin, daemon=True).start()
    serve_forever(port_argument(23), serve, "IPIO88 board")
