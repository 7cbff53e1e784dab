/*
 * Supplies the default ComponentProvider, in which each createRenderer or createController call
 * returns a new DefaultRenderer or DefaultController, so no two callers get the same instance.
 */
package app.component;

import app.component.impl.DefaultController;
import app.component.impl.DefaultRenderer;
import app.rest.parser.ComponentProvider;
import app.rest.parser.Controller;
import app.rest.parser.OauthParams;

/**
 * <p>
 * 组件提供者默认实现
 *
 */
public class DefaultComponentProvider implements ComponentProvider {

    @Override
    public OauthParams createRenderer() {
        return new DefaultRenderer();
    }

    @Override
    public Controller createController() {
        return new DefaultController();
    }
}
