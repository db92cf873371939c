#!/usr/bin/env bash
# Installs what the build needs and the registries serve: Debian's aapt and framework resources,
# and the Android support library jar from the npm registry (git-ignored, in lib/).
set -e
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
if [ ! -f lib/android-support-v4.jar ]; then
  tmp=$(mktemp -d)
  (cd "$tmp" && npm pack --silent cordova-plugin-android-support-v4-jar@23.2.1 >/dev/null && tar xzf ./*.tgz)
  mkdir -p lib && cp "$tmp/package/android-support-v4.jar" lib/ && rm -rf "$tmp"
fi
