#!/usr/bin/env bash
# Makes each AAR's classes.jar, with an R class from its R.txt, the jar Maven asks for.
set -eu
id=$((0x7f000000))
while ! out=$(mvn -B dependency:resolve 2>&1); do
  missing=$(grep -oE 'could not be resolved: .*|Could not find artifact [^ ]+' <<<"$out" | grep -oE '[^ ,:]+:[^ ,:]+:jar:[^ ,:]+' | sort -u)
  poms=$(grep -rl --include=*.pom '<type>aar</type>' .m2 || true)
  [ -n "$missing$poms" ] || { echo "$out"; exit 1; }
  xargs -r sed -i 's|<type>aar</type>||' <<<"$poms"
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
    javac -d "$t/c" "$t/R.java"; jar uf "$d/$a-$v.jar" -C "$t/c" .
    echo "$a-$v.jar>=" >> "$d/_remote.repositories"
    rm -rf "$t"
  done
done
