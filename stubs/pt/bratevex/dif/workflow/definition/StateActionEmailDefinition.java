/* Stand-in for the framework's e-mail item of a state action: subject, body, whether the document goes attached, and the profiles it goes to. */
package pt.bratevex.dif.workflow.definition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StateActionEmailDefinition {

    private final String subject;
    private final String body;
    private boolean attachDocument;
    private final List<ProfileDefinition> targetProfiles = new ArrayList<>();

    StateActionEmailDefinition(String subject, String body) {
        this.subject = subject;
        this.body = body;
    }

    public String getSubject() {
        return subject;
    }

    public String getBody() {
        return body;
    }

    public boolean isAttachDocument() {
        return attachDocument;
    }

    public List<ProfileDefinition> getTargetProfiles() {
        return targetProfiles;
    }

    public StateActionEmailDefinition attatchDocument() {
        attachDocument = true;
        return this;
    }

    public StateActionEmailDefinition addTargetProfiles(ProfileDefinition... profiles) {
        targetProfiles.addAll(Arrays.asList(profiles));
        return this;
    }
}
