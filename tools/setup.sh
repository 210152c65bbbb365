#!/usr/bin/env bash
# Installs the Debian packages that the build calls (aapt, the framework resources, unzip, gcc),
# skipping apt when they are already there.
set -euo pipefail
if command -v aapt >/dev/null && command -v unzip >/dev/null && command -v gcc >/dev/null \
        && [ -f /usr/share/android-framework-res/framework-res.apk ]; then
    exit 0
fi
sudo=
[ "$(id -u)" = 0 ] || sudo=sudo
$sudo apt-get update -qq
$sudo apt-get install -y -qq --no-install-recommends aapt android-framework-res unzip gcc libc6-dev
