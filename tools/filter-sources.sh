#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources): copies src/main/java to the folder the
# compilers read, less the files listed in build/excluded.txt (first-commit files that still need
# a missing piece; one path a line, relative to the project root, '#' starts a comment).
# Usage: filter-sources.sh <project dir> <output dir>
set -euo pipefail
BASEDIR=$1
OUT=$2
rm -rf "$OUT"
mkdir -p "$OUT"
cp -a "$BASEDIR/src/main/java/." "$OUT/"
list=$BASEDIR/build/excluded.txt
[ -f "$list" ] || exit 0
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$list" | while read -r path; do
  [ -n "$path" ] || continue
  rm -f "$OUT/${path#src/main/java/}"
done
