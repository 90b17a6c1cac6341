# Rewrites the AARs' resources (not the app's) that Debian's aapt 1 cannot read, keeping their meaning
# (ANDROID-BUILD.md, "the six rewrites"): src = unpacked AARs, dst = one res folder per AAR.
import os,re,sys,shutil
src,dst=sys.argv[1],sys.argv[2]
shutil.rmtree(dst,ignore_errors=True)
for lib in sorted(os.listdir(src)):
    r=os.path.join(src,lib,'res')
    if not os.path.isdir(r): continue
    for d in os.listdir(r):
        m=re.search(r'-v(\d+)',d)
        if m and int(m.group(1))>29: continue
        os.makedirs(os.path.join(dst,lib,d),exist_ok=True)
        for f in os.listdir(os.path.join(r,d)):
            p=os.path.join(r,d,f); t=open(p,'rb').read()
            if f.endswith('.xml'):
                s=t.decode('utf-8')
                s=re.sub(r'<id name="([^"]+)"\s*/>',r'<item type="id" name="\1"/>',s)
                s=s.replace('<attr name="android:lStar"/>','<attr name="android_lStar" format="float"/>')
                # dedupe attrs inside each declare-styleable
                def dd(m):
                    seen=set(); out=[]
                    for line in m.group(0).split('\n'):
                        k=re.match(r'\s*<attr name="([^"]+)"\s*/>\s*$',line)
                        if k:
                            if k.group(1) in seen: continue
                            seen.add(k.group(1))
                        out.append(line)
                    return '\n'.join(out)
                s=re.sub(r'<declare-styleable[^>]*>.*?</declare-styleable>',dd,s,flags=re.S)
                s=re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"',r'<attr name="\1"',s)
                if d.startswith('layout'): s=s.replace('"@id/','"@+id/')
                s=re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',r'<item type="dimen" format="fraction" name="\1">\2</item>',s)
                t=s.encode('utf-8')
            open(os.path.join(dst,lib,d,f),'wb').write(t)
