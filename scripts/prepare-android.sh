#!/usr/bin/env bash
# Run by Maven in generate-sources, after copy-dependencies has put the AARs in target/aar.
# Maven puts no AAR on a class path, so each AAR is unpacked here: the main AARs' classes go to
# target/classes, the test-only AARs' classes to target/aar-test-classes (surefire adds it).
# Then aapt builds R (final ids) and the compiled resources from the app's res and each main
# AAR's res, against the framework resources given as the first argument.
set -euo pipefail
frameworkRes=$1
cd "$(dirname "$0")/.."
out=target
rm -rf "$out/aar/unpacked" "$out/aar-test-classes" "$out/generated-sources/r"
mkdir -p "$out/classes" "$out/aar-test-classes" "$out/generated-sources/r"

resArgs=(-S src/main/res)
packages=()
unpack() { # aar, folder for its classes
	local dir="$out/aar/unpacked/$(basename "$1" .aar)"
	mkdir -p "$dir"
	unzip -qo "$1" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then
		unzip -qo "$dir/classes.jar" -d "$2"
	fi
}
for aar in "$out"/aar/main/*.aar; do
	unpack "$aar" "$out/classes"
	dir="$out/aar/unpacked/$(basename "$aar" .aar)"
	if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
		resArgs+=(-S "$dir/res")
	fi
	packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
done
for aar in "$out"/aar/test/*.aar; do
	[ -f "$out/aar/main/$(basename "$aar")" ] || unpack "$aar" "$out/aar-test-classes"
done

extraPackages=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml \
	"${resArgs[@]}" \
	-I "$frameworkRes" \
	--extra-packages "$extraPackages" \
	-J "$out/generated-sources/r" \
	-F "$out/resources.ap_"
