// Stand-in for the OpenInstall SDK's wake-up callback (obfuscated name c_2).
package r1;

import com.fm.openinstall.model.AppData;

public abstract class c_2 {
    public abstract void b(AppData appData);
}
