#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (their classes go to
# target/classes), then links the app's and their resources with Debian's aapt into
# target/resources.ap_ and writes the R classes to target/generated-sources/r.
set -euo pipefail
cd "$(dirname "$0")/.."
gen=target/generated-sources/r
rm -rf "$gen" target/aar && mkdir -p "$gen" target/aar target/classes
res=(-S src/main/res)
packages=()
for aar in target/aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  mkdir -p "$dir"
  (cd "$dir" && jar xf "../../../$aar")
  [[ -f $dir/classes.jar ]] && (cd target/classes && jar xf "../../$dir/classes.jar")
  [[ -d $dir/res ]] && res+=(-S "$dir/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # androidx.recyclerview's R is written by hand in src/main/java.
  if [[ -s $dir/R.txt && $package != androidx.recyclerview ]]; then packages+=("$package"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J "$gen" \
  -F target/resources.ap_ ${extra:+--extra-packages "$extra"}
