#!/usr/bin/env bash
# Starts the project's local Prosody (prosody/prosody.cfg.lua) in the background when it is not
# running yet, waits until it answers on port 5222 and registers the test accounts.
# Running it again does no harm: a running server is left alone, accounts are set again.
set -e
cfg="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
dir=/tmp/xmpp-client-prosody

port_open() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }

if ! port_open; then
  mkdir -p "$dir/data"
  ln -sfn "$(dirname "$cfg")/../stubs/prosody" "$dir/plugins"
  if [ "$(id -u)" = 0 ] && id prosody >/dev/null 2>&1; then chown -R prosody:prosody "$dir"; fi
  prosody --config "$cfg" -D
  i=0
  until port_open; do
    i=$((i + 1))
    if [ $i -gt 100 ]; then echo "prosody did not start, see $dir/prosody.log" >&2; exit 1; fi
    sleep 0.1
  done
fi

for account in alice:alicepass bob:bobpass carol:carolpass; do
  prosodyctl --config "$cfg" register "${account%%:*}" localhost "${account#*:}"
done
