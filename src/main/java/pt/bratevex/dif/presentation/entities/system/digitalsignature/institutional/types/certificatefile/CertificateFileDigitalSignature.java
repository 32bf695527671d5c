package pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.certificatefile;

import java.io.ByteArrayOutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.Map;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;

import pt.bratevex.dif.presentation.entities.system.digitalsignature.DigitalSignPositionType;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.DigitalSignatureConfigurations;
import pt.bratevex.dif.presentation.entities.system.digitalsignature.institutional.types.IDigitalSignatureType;
import pt.bratevex.utils.common.StringUtils;

/**
 * The institutional signature made here, with the private key of a certificate file (PKCS12 or JKS
 * keystore) the configurations name.
 */
public class CertificateFileDigitalSignature implements IDigitalSignatureType {

    public static final String ID = "CertificateFile";

    /** In the position mode the page is a grid of this many columns and rows, counted from the top left. */
    private static final int POSITIONS = 15;

    /**
     * The box of a visible signature: the configured coordinates, or in the position mode a box a third
     * of the page wide and one row high, its left edge moved along the width by the horizontal position
     * and its top row the vertical position.
     */
    private static Rectangle getSignatureBox(DigitalSignatureConfigurations conf, Rectangle page) {
        if (DigitalSignPositionType.COORDINATE.getId().equals(conf.getSignatureAppearanceCoordinatePosition())) {
            return new Rectangle(Float.parseFloat(conf.getSignatureAppearanceLowerLeftX()), Float.parseFloat(conf.getSignatureAppearanceLowerLeftY()),
                    Float.parseFloat(conf.getSignatureAppearanceUpperRightX()), Float.parseFloat(conf.getSignatureAppearanceUpperRightY()));
        }
        float width = page.getWidth() / 3;
        float height = page.getHeight() / POSITIONS;
        long horizontal = conf.getSignaturePositionHorizontal() == null ? 1 : conf.getSignaturePositionHorizontal();
        long vertical = conf.getSignaturePositionVertical() == null ? POSITIONS : conf.getSignaturePositionVertical();
        float left = page.getLeft() + (horizontal - 1) * (page.getWidth() - width) / (POSITIONS - 1);
        float top = page.getTop() - (vertical - 1) * height;
        return new Rectangle(left, top - height, left + width, top);
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public String getName() {
        return "Certificate file";
    }

    @Override
    public boolean getReadyToUse(DigitalSignatureConfigurations configurations) {
        return configurations.getCertificateFileInitialized() && configurations.getCertificateFileIsCertificateValid();
    }

    @Override
    public Map<String, String> getSignatureData(DigitalSignatureConfigurations configurations) throws Exception {
        Map<String, String> result = new LinkedHashMap<String, String>();
        X509Certificate cert = (X509Certificate) configurations.getCertificateFileKeystore().getCertificate(configurations.getCertificateFileAlias());

        result.put("Issued to", cert.getSubjectX500Principal().getName());
        result.put("Issuer", cert.getIssuerX500Principal().getName());
        result.put("Validity from", cert.getNotBefore().toString());
        result.put("Validity to", cert.getNotAfter().toString());
        result.put("Serial number", cert.getSerialNumber().toString());
        return result;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    /**
     * With a certification mode configured the signature certifies the document, allowing only form
     * filling (and so further signatures) when personal signatures may follow.
     */
    @Override
    public ByteArrayOutputStream signPDF(DigitalSignatureConfigurations conf, byte[] pdf, Boolean personalSignatureActive, boolean visible)
            throws Exception {
        KeyStore keystore = conf.getCertificateFileKeystore();
        String alias = conf.getCertificateFileAlias();

        PdfReader reader = new PdfReader(pdf);
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        PdfStamper stamper = PdfStamper.createSignature(reader, result, '\0', null, true);
        PdfSignatureAppearance appearance = stamper.getSignatureAppearance();

        appearance.setCrypto((PrivateKey) keystore.getKey(alias, conf.getCertificateFilePasswordChars()), keystore.getCertificateChain(alias), null,
                PdfSignatureAppearance.WINCER_SIGNED);
        appearance.setReason(conf.getSignatureAppearanceReason());
        appearance.setLocation(conf.getSignatureAppearanceLocation());
        appearance.setContact(conf.getSignatureAppearanceContact());

        if (StringUtils.isNotBlank(conf.getCertificationMode())) {
            appearance.setCertificationLevel(Boolean.TRUE.equals(personalSignatureActive) ? PdfSignatureAppearance.CERTIFIED_FORM_FILLING
                    : PdfSignatureAppearance.CERTIFIED_NO_CHANGES_ALLOWED);
        }

        if (visible && Boolean.TRUE.equals(conf.getSignatureAppearanceShowSignature())) {
            int page = "L".equals(conf.getSignatureAppearancePage()) ? reader.getNumberOfPages() : 1;
            appearance.setVisibleSignature(getSignatureBox(conf, reader.getPageSizeWithRotation(page)), page, null);
        }

        stamper.close();
        return result;
    }
}
