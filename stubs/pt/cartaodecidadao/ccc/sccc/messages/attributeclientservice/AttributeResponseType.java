/* Stand-in for the SCAP service's AttributeResponseType: the answer to an attributes request, kept as the service gave it. */
package pt.cartaodecidadao.ccc.sccc.messages.attributeclientservice;

public class AttributeResponseType {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
