#!/usr/bin/env python3
"""Stand-in for the antenna-switch device, for running and testing the program without one.

It opens a pseudo-terminal and links its slave end at a /dev path that the program's port scan
lists: /dev/ttyUSB9, or the path given as the first argument (root is needed to make the link).
The link is removed when it ends.

Every command ends in "!\r\n". Every reply is written on its own, with no terminator, and followed
by a short pause, because the program takes each read as one whole message:
  C1             "D" + the eight band digits, then "A" + radio A's antenna, then "B" + radio B's
  P + 8 digits   keeps them as the band layout; "OK"
  A<n> / B<n>    puts radio A / B on antenna n (0 to 8); "A<n>" / "B<n>"
  anything else  "ER"
"""
import os
import pty
import re
import signal
import sys
import time
import tty

link = sys.argv[1] if len(sys.argv) > 1 else "/dev/ttyUSB9"
layout = "12345678"
radio = {"A": "1", "B": "2"}


def answer(command):
    global layout
    if command == "C1":
        return ["D" + layout, "A" + radio["A"], "B" + radio["B"]]
    if re.fullmatch(r"P[0-9]{8}", command):
        layout = command[1:]
        return ["OK"]
    if re.fullmatch(r"[AB][0-8]", command):
        radio[command[0]] = command[1]
        return [command]
    return ["ER"]


def main():
    master, slave = pty.openpty()
    tty.setraw(slave)
    if os.path.lexists(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)
    signal.signal(signal.SIGTERM, lambda *args: sys.exit(0))
    print("device on", link, flush=True)
    received = b""
    try:
        while True:
            received += os.read(master, 256)
            while b"!\r\n" in received:
                command, received = received.split(b"!\r\n", 1)
                command = command.decode(errors="replace")
                print(">", command, flush=True)
                for reply in answer(command):
                    os.write(master, reply.encode())
                    print("<", reply, flush=True)
                    time.sleep(0.2)
    finally:
        os.remove(link)


main()
