/*
 * Stand-in for the uni-app/Weex host's module registry (com.taobao.weex.WXSDKEngine), which no
 * registry serves. It keeps what plug-ins register by name so the host can create it for a page.
 */
package com.taobao.weex;

import com.taobao.weex.common.WXModule;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends WXComponent>> sComponents = new HashMap<>();

    public static boolean registerModule(String moduleName, Class<? extends WXModule> moduleClass) {
        sModules.put(moduleName, moduleClass);
        return true;
    }

    public static boolean registerComponent(String type, Class<? extends WXComponent> clazz) {
        sComponents.put(type, clazz);
        return true;
    }

    /** What the host does when a page asks for a module: a new instance bound to the page. */
    public static WXModule createModule(String moduleName, WXSDKInstance instance) throws Exception {
        Class<? extends WXModule> clazz = sModules.get(moduleName);
        if (clazz == null) {
            throw new IllegalArgumentException("module not registered: " + moduleName);
        }
        WXModule module = clazz.getDeclaredConstructor().newInstance();
        module.mWXSDKInstance = instance;
        return module;
    }

    /** What the host does when a page uses a component tag: the component with its host view. */
    public static WXComponent<?> createComponent(String type, WXSDKInstance instance) throws Exception {
        Class<? extends WXComponent> clazz = sComponents.get(type);
        if (clazz == null) {
            throw new IllegalArgumentException("component not registered: " + type);
        }
        WXComponent<?> component = clazz.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                .newInstance(instance, null, new BasicComponentData());
        component.createView();
        return component;
    }

    public abstract static class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
