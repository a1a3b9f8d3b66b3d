#!/usr/bin/env bash
# Until Maven resolves all, makes each AAR's classes.jar, plus an R class from R.txt, its jar.
set -eu
id=$((0x7f000000))
while ! out=$(mvn -B -U dependency:resolve 2>&1); do
  missing=$(grep -oE 'could not be resolved: .*|Could not find artifact [^ ]+' <<<"$out" | grep -oE '[^ ,:]+:[^ ,:]+:jar:[^ ,:]+' | sort -u)
  [ -n "$missing" ] || { echo "$out"; exit 1; }
  find .m2 -name '*.pom' -exec sed -i 's|<type>aar</type>||' {} +
  for gav in $missing; do
    IFS=: read -r g a _ v <<<"$gav"
    mvn -q dependency:get -Dartifact="$g:$a:$v:aar" -Dtransitive=false
    d=.m2/${g//.//}/$a/$v; t=$(mktemp -d); id=$((id + 0x10000))
    unzip -q "$d/$a-$v.aar" R.txt AndroidManifest.xml -d "$t"; unzip -p "$d/$a-$v.aar" classes.jar > "$d/$a-$v.jar"
    awk -v n=$id -v p="$(grep -o 'package="[^"]*"' "$t/AndroidManifest.xml" | cut -d'"' -f2)" '
      BEGIN { print "package " p "; public class R {" }
      $2 != c { if (c) print "}"; c = $2; print "public static class " c " {" }
      $1 == "int[]" { s = $3; sub(/.*\{/, "{"); print "public static int[] " s " = " $0 ";"; next }
      { print "public static int " $3 " = " ($2 == "styleable" ? $4 : n++) ";" }
      END { if (c) print "}"; print "}" }' "$t/R.txt" > "$t/R.java"
    mkdir "$t/c"; javac -nowarn -d "$t/c" "$t/R.java"; jar uf "$d/$a-$v.jar" -C "$t/c" .
    echo "$a-$v.jar>=" >> "$d/_remote.repositories"
    rm -rf "$t"
  done
done
