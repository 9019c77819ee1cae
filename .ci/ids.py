#!/usr/bin/env python3
"""Resource ids against the given R classes.

  ids.py pin          writes src/main/res/values/public.xml, pinning every resource that exists under
                      src/main/res to the id the given R (com.tc.tt.activity.R) has for it, and adds
                      each @+id that a layout defines to res/values/ids.xml
  ids.py check R.txt  fails when an id in aapt's text symbols differs from the given R classes
"""
import os, re, sys

top = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(top, 'src/main/res')
java = os.path.join(top, 'src/main/java')
GIVEN = ['com/tc/tt/activity/R.java', 'com/tc/db/R.java', 'com/tc/R.java']


def given(path):
    ids, cls = {}, None
    text = open(os.path.join(java, path), encoding='utf-8').read()
    for m in re.finditer(r'class (\w+)\s*\{|int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);|int\[\] (\w+)\s*=\s*\{([^}]*)\}', text):
        if m.group(1):
            cls = m.group(1)
        elif m.group(2):
            ids[(cls, m.group(2))] = int(m.group(3), 0)
        else:
            ids[(cls, m.group(4))] = [int(v, 0) for v in re.findall(r'0x[0-9a-fA-F]+|\d+', m.group(5))]
    return ids


def existing():
    found = set()
    for d in sorted(os.listdir(res)):
        typ = d.split('-')[0]
        for f in sorted(os.listdir(os.path.join(res, d))):
            path = os.path.join(res, d, f)
            if typ != 'values':
                found.add((typ, f.split('.')[0]))
            text = open(path, encoding='utf-8', errors='replace').read() if f.endswith('.xml') else ''
            if typ == 'values' and f != 'public.xml':
                for tag, attrs in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|attr|item|bool|integer|declare-styleable)\b([^>]*)>', text):
                    name = re.search(r'name="([^"]+)"', attrs)
                    if not name or tag == 'declare-styleable':
                        continue
                    if tag == 'item':
                        t = re.search(r'type="(\w+)"', attrs)
                        if not t:
                            continue
                        tag = t.group(1)
                    tag = {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                    if not name.group(1).startswith('android:'):
                        found.add((tag, name.group(1)))
            for name in re.findall(r'@\+id/(\w+)', text):
                found.add(('id', name))
    return found


def pin():
    r = given(GIVEN[0])
    have = existing()
    idsxml = os.path.join(res, 'values/ids.xml')
    declared = set(re.findall(r'<item type="id" name="(\w+)"', open(idsxml).read())) if os.path.exists(idsxml) else set()
    layout_ids = set()
    for d in os.listdir(res):
        if not d.startswith('values'):
            for f in os.listdir(os.path.join(res, d)):
                if f.endswith('.xml'):
                    layout_ids.update(re.findall(r'@\+id/(\w+)', open(os.path.join(res, d, f), encoding='utf-8').read()))
    ids = sorted((declared | layout_ids) & {n for (t, n) in r if t == 'id'})
    with open(idsxml, 'w') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        out.writelines('    <item type="id" name="%s"/>\n' % n for n in ids)
        out.write('</resources>\n')
    have |= {('id', n) for n in ids}
    rows = sorted((r[k], k) for k in have if k in r and isinstance(r[k], int))
    with open(os.path.join(res, 'values/public.xml'), 'w') as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by .ci/ids.py pin: the ids of the given R classes. -->\n<resources>\n')
        out.writelines('    <public type="%s" name="%s" id="0x%08x"/>\n' % (k[0], k[1], v) for v, k in rows)
        out.write('</resources>\n')
    extra = sorted(k for k in have if k not in r)
    if extra:
        print('not in the given R (left unpinned):', ' '.join('%s/%s' % k for k in extra))


def check(symbols):
    want = {}
    for p in GIVEN:
        for k, v in given(p).items():
            if want.setdefault(k, v) != v:
                print('given R classes disagree on %s/%s' % k)
                return 1
    bad = 0
    for line in open(symbols):
        m = re.match(r'int(\[\])? (\w+) (\w+) (.*)', line.strip())
        if not m:
            continue
        vals = [int(v, 0) for v in re.findall(r'0x[0-9a-fA-F]+|\d+', m.group(4))]
        got = vals if m.group(1) else vals[0]
        k = (m.group(2), m.group(3))
        if k in want and want[k] != got:
            print('id differs from the given R: %s/%s aapt %s, R %s' % (k[0], k[1], got, want[k]))
            bad += 1
    print('ids checked against the given R: %d differ' % bad)
    return 1 if bad else 0


if __name__ == '__main__':
    sys.exit(pin() if sys.argv[1:] == ['pin'] else check(sys.argv[2]))
