/*
 * Serves a stored document as a downloadable response, addressed by an encrypted identifier in
 * either the docHASH or imageHASH request parameter. documentRetrieve decrypts whichever hash is
 * present into a numeric document id, looks the entry up through the document repository manager
 * taken from the IoC registry, and wraps its bytes in a response. Image requests differ only in
 * that the response is marked cacheable. main round-trips a fixed id through encryption and
 * decryption and prints both results.
 */
package pt.bratevex.dif.presentation.entities.system.document;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnDocument;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.ioc.DIFIoCRegistry;
import pt.bratevex.dif.presentation.documents.DocumentResponseGenericImpl;
import pt.bratevex.dif.presentation.documents.IDocumentResponse;
import pt.bratevex.dif.utils.extensions.document.AbstractDocumentRepository;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryEntry;
import pt.bratevex.dif.utils.extensions.document.DocumentRepositoryException;
import pt.bratevex.dif.utils.extensions.document.IDocumentRepositoryManager;
import pt.bratevex.utils.common.StringUtils;
import pt.bratevex.utils.crypto.exeption.CryptoException;

@StageDefinition(id = "RetrieveDocument", name = "Retrieve Document", service = "retrivedocumentservice")
@Callback
public class RetrieveDocument {

	@Parameter(id = "docHASH", trusted = true)
	protected String docHASH;
	
	@Parameter(id = "imageHASH", trusted = true)
	protected String imageHASH;	
	
	public RetrieveDocument() {
		super();
	}

	/**
	 * Simple test
	 */
	public static void main(String[] args) {
		// Encrypts the id, prints it, then encrypts the same id again and prints its decryption,
		// so the second line should show the original number if the round trip holds.
		try {
			new RetrieveDocument();
			String encrypted = AbstractDocumentRepository.getEncrypteDocumentId(105349L);
			System.out.println(encrypted);
			System.out.println(AbstractDocumentRepository.getDecriptedDocumentId(AbstractDocumentRepository.getEncrypteDocumentId(105349L),true));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (CryptoException e) {
			e.printStackTrace();
		}
	}
	
	@OnDocument(value = "document")
	public IDocumentResponse documentRetrieve() throws CryptoException, DocumentRepositoryException, UnsupportedEncodingException {
		
		// At least one hash is required; with neither set the method falls through to return null.
		if (docHASH != null || imageHASH != null) {
			
			Long documentId = null;
			// docHASH wins when both parameters are set, so imageHASH is only decrypted when
			// docHASH is null.
			String decriptedID = AbstractDocumentRepository.getDecriptedDocumentId(docHASH == null ? imageHASH : docHASH,false);
			// A null decryption leaves documentId null and the lookup is skipped; a non-numeric
			// result would make the Long constructor throw NumberFormatException.
			if (decriptedID != null)
				documentId = new Long(decriptedID);
			
			if (documentId != null) {
		
				IDocumentRepositoryManager repositoryManager = (IDocumentRepositoryManager) DIFIoCRegistry.getRegistry().getImplementation(IDocumentRepositoryManager.class);
				DocumentRepositoryEntry entry = repositoryManager.getDocument(documentId);
				if (entry != null) {
					// The stored MIME type is prefixed with "application/", so an entry of type
					// "pdf" is served as "application/pdf".
					DocumentResponseGenericImpl response = new DocumentResponseGenericImpl(entry.getFileName(), "application/" + entry.getMimeType());
					InputStream input = new ByteArrayInputStream(entry.getBytes());
					// Caching depends only on imageHASH being non-blank, even when docHASH was the
					// one decrypted because both were supplied.
					if (StringUtils.isNotBlank(imageHASH))
						response.withCache();
					response.setData(input);
					
					return response;
				}
			}
		}
		
		// Reached when no hash was given, decryption yielded nothing, or the repository has no
		// entry for the id.
		return null;
	}
}
