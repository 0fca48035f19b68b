#!/bin/bash
# stdin: G:A:V:packaging lines (from aar-closure.py) -> flat <dependency> XML, transitive deps excluded
while IFS=: read -r g a v p; do
  case "$g" in \#*|"") continue;; esac
  t=""; case "$p" in jar|bundle) ;; *) t="<type>$p</type>";; esac
  echo "    <dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version>$t<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
done
