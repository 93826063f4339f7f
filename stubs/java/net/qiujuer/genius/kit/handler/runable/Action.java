// Stand-in for net.qiujuer.genius kit-handler (not served): the Action interface.
package net.qiujuer.genius.kit.handler.runable;

public interface Action {
    void call();
}
