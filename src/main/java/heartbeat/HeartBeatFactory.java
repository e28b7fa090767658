/*
 * Acts as a container factory whose componentType picks the product. 0 builds a
 * HeartBeatController wired from the container, and every other value hands the same dependency
 * and container to the messaging registrar.
 */
package heartbeat;

import android.content.Context;

import appcore.AppRegistration;

import com.google.firebase.messaging.FirebaseMessagingRegistrar;

import components.DependencyUtils;
import components.InstanceFactory;

import container.DependencyContainer;

import platform.UserAgentSource;

import java.util.concurrent.Executor;

public final class HeartBeatFactory implements InstanceFactory {
    public final int componentType;
    public final DependencyUtils dependency;

    public HeartBeatFactory(DependencyUtils dependency, int componentType) {
        this.componentType = componentType;
        this.dependency = dependency;
    }

    @Override
    public final Object create(DependencyContainer container) {
        switch (this.componentType) {
            case 0:
                // Subscribers are the container's set for HelperDispatcher, the user agent arrives
                // as a provider rather than an instance, and the executor is the one qualified by
                // this factory's dependency.
                return new HeartBeatController((Context) container.get(Context.class), ((AppRegistration) container.get(AppRegistration.class)).getStorageKey(), container.setOf(DependencyUtils.of(HelperDispatcher.class)), container.getProvider(UserAgentSource.class), (Executor) container.getQualified(this.dependency));
            default:
                return FirebaseMessagingRegistrar.a(this.dependency, container);
        }
    }
}
