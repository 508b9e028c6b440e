/*
 * Keeps one instance per service class, created by reflection on first request. init rebuilds the
 * set in a fixed order and then has each BaseService ask for its config; every other caller
 * reaches services only through getService.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.DeepService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One instance of each service.
 */
public class ServiceManager {
    /**
     * Creation order; the LinkedHashMap keeps it, so checkConfigUpdate also runs in this order.
     */
    private static final Class<?>[] SERVICES = {TimeService.class, GameDataService.class, InitConfigService.class,
            DeepService.class, LuckDrawServiceV3.class, RedPacketService.class, RedPacketServiceV3.class,
            WithdrawServiceV5.class};
    private static final Map<Class<?>, Object> services = new LinkedHashMap<>();

    /**
     * Called on the main thread at the SDK's start: some services make a Handler when they are
     * made. Each service then asks for its config.
     */
    public static synchronized void init() {
        // A second init drops the old instances, so references taken earlier from getService keep
        // pointing at the old objects.
        services.clear();
        for (Class<?> clazz : SERVICES) {
            getService(clazz);
        }
        for (Object service : services.values()) {
            // Only BaseService subclasses fetch a config; other entries are only created.
            if (service instanceof BaseService) {
                ((BaseService<?>) service).checkConfigUpdate();
            }
        }
    }

    /**
     * Creates the service on first request, including classes outside SERVICES; each needs a
     * no-argument constructor, and any failure comes back as IllegalStateException. The cast holds
     * because each entry is keyed by its own class.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getService(Class<T> clazz) {
        Object service = services.get(clazz);
        if (service == null) {
            try {
                service = clazz.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            services.put(clazz, service);
        }
        return (T) service;
    }
}
