#!/usr/bin/env bash
# The start command: boots the app under Robolectric with the stand-in servers seeded from a data file and walks
# the given steps. Usage: bash tools/start.sh [DATA.json] [STEP]...   STEP: "tap ID" | "press TEXT" | "type ID TEXT" | "item ID N" | "ime ID" | "back" | "wait S" | "push TEXT" | "notification" | "wifi SSID" | "qr CID"
set -euo pipefail
cd "$(dirname "$0")/.."
data=$(realpath "${1:-stubs/standin/seed.json}")
shift || true
mkdir -p target/start
printf '%s\n' "$@" > target/start/steps.txt
mvn -B -ntp -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.data="$data" -Dstart.steps="$PWD/target/start/steps.txt" 2>&1 \
    | grep -E '^(== step|top:|toast:|  |screen:|\[ERROR\])' || true
