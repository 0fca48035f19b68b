# Trim an aapt-generated library R.java to the symbols listed in that library's R.txt
# (what the library was compiled against), and drop aapt's long javadoc comments.
#   awk -v rtxt="a/R.txt b/R.txt" -f r-filter.awk R.java > R.java.new
BEGIN {
  n = split(rtxt, files, " ")
  for (i = 1; i <= n; i++)
    while ((getline line < files[i]) > 0) { split(line, f, " "); keep[f[2] "/" f[3]] = 1 }
}
skipping { if (index($0, "};")) skipping = 0; next }
incomment { if (index($0, "*/")) incomment = 0; next }
/^[ \t]*@Deprecated/ { next }
/^[ \t]*\/\*/ { if (!index($0, "*/")) incomment = 1; next }
/static final class [a-z_]+/ { match($0, /class [a-z_]+/); cls = substr($0, RSTART + 6, RLENGTH - 6); print; next }
/public static (final )?int(\[\])? [A-Za-z0-9_]+ *=/ {
  match($0, /int(\[\])? [A-Za-z0-9_]+/); s = substr($0, RSTART, RLENGTH); sub(/^int(\[\])? /, "", s)
  if ((cls "/" s) in keep) { print; next }
  if (index($0, "{") && !index($0, "};")) skipping = 1
  next
}
{ print }
