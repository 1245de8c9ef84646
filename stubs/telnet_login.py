"""Shared part of the telnet-style stand-ins ipio88_board.py and ips1_switch.py (not a device itself):
options, line reading with echo, the Username:/Password: login and the accept loop on 127.0.0.1."""
import socket
import sys
import threading


def option(name, default):
    return sys.argv[sys.argv.index(name) + 1] if name in sys.argv else default


def port_argument(default):
    """The first argument that is neither an option nor an option's value."""
    values = {sys.argv[i + 1] for i, a in enumerate(sys.argv[:-1]) if a.startswith("--")}
    args = [a for a in sys.argv[1:] if not a.startswith("--") and a not in values]
    return int(args[0]) if args else default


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


def login(conn, user, password, prompt):
    """Asks for name (echoed) and password; answers the prompt or "Login incorrect"."""
    conn.sendall(b"\r\nUsername:")
    name = read_line(conn, True)
    conn.sendall(b"\r\nPassword:")
    word = read_line(conn, False)
    if name != user or word != password:
        conn.sendall(b"\r\nLogin incorrect\r\n")
        return False
    print("login %s" % name, flush=True)
    conn.sendall(b"\r\n" + prompt)
    return True


def serve_forever(port, serve, title):
    server = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    server.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    server.bind(("127.0.0.1", port))
    server.listen(5)
    print("%s listening on 127.0.0.1:%d" % (title, port), flush=True)
    while True:
        conn, _ = server.accept()
        threading.Thread(target=serve, args=(conn,), daemon=True).start()
