#!/bin/sh
# Installs Debian's aapt 10 and the API 29 framework-res.apk (and unzip) if missing.
set -e
if [ -x /usr/bin/aapt ] && [ -f /usr/share/android-framework-res/framework-res.apk ] && [ -x /usr/bin/unzip ]; then exit 0; fi
apt-get update -q
DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip
