/* Stand-in for the framework's IIoCModule: a module of IoC bindings, configured once at start. */
package pt.bratevex.utils.ioc.modules;

public interface IIoCModule {

    void configure(IoCBinder binder);
}
