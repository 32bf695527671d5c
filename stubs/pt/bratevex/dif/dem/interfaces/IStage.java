/* Stand-in for the framework's IStage: a registered stage (page). */
package pt.bratevex.dif.dem.interfaces;

public interface IStage extends IEntity {

    IService getService();

    String getOverridesStageID();

    IStageInstance getInstance();

    /** The stage's message with the key in the language, or null. */
    String getMessageForLanguage(String language, String messageID);

    /** The stage's messages in the language, by key. */
    default java.util.Map<String, String> getMessagesForLanguage(String language) {
        return pt.bratevex.dif.ioc.DIFIoCRegistry.get(pt.bratevex.dif.dem.managers.IMessageManager.class).getMessages(this, language);
    }

    /** The stage's @Callback type, or null when it has none. */
    pt.bratevex.dif.dem.CallbackType getCallbackType();
}
