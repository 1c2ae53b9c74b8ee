#!/usr/bin/env bash
# Runs COMMAND beside the KCB server stand-in (stubs/KcbServer.java) on a test host of its own: the
# network namespace kcbsrv, joined to this host by a veth pair (10.213.0.1 here, 10.213.0.2 there).
# The client sends to the port number that it bound itself, so the stand-in needs a host of its own.
# Usage, as root: stubs/kcb-server.sh COMMAND...   Exits with COMMAND's status.
# The stand-in's log, each request and each debug record, goes to target/kcb-server.log.
cd "$(dirname "$0")/.." || exit 1

stop() {
    ip netns pids kcbsrv 2>/dev/null | xargs -r kill -9
    while [ -n "$(ip netns pids kcbsrv 2>/dev/null)" ]; do sleep 0.1; done
    ip netns del kcbsrv 2>/dev/null
    ip link del kcb0 2>/dev/null
    return 0
}

stop
trap stop EXIT
ip netns add kcbsrv || exit 1
ip link add kcb0 type veth peer name kcb1 netns kcbsrv || exit 1
ip addr add 10.213.0.1/24 dev kcb0
ip link set kcb0 up
ip -n kcbsrv addr add 10.213.0.2/24 dev kcb1
ip -n kcbsrv link set kcb1 up
ip -n kcbsrv link set lo up

mkdir -p target
ip netns exec kcbsrv java stubs/KcbServer.java > target/kcb-server.log 2>&1 & disown

# wait until the stand-in answers a packet on port 1820
python3 - <<'PY' || { echo "kcb-server.sh: the stand-in does not answer, see target/kcb-server.log" >&2; exit 1; }
import socket
s = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
s.settimeout(1)
for _ in range(60):
    try:
        s.sendto(bytes(6), ("10.213.0.2", 1820))
        s.recv(1460)
        break
    except OSError:
        pass
else:
    raise SystemExit(1)
PY

"$@"
