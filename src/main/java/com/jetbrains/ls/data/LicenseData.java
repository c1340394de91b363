/*
 * Holds one license record as a mutable bean, with a getter and setter per field and a shallow
 * clone. The two auto-prolongation fields are written together by the full constructor and by
 * setAutoProlongated, while the getter reads only isAutoProlongated, so writes that bypass those
 * paths can let them differ. The full constructor reads the check state held in
 * ProductDataProperties and, when it is null, takes the value from m.w(), adds one and passes it
 * to m.i(int); the ProductData constructor later tests m.i() against zero. The message used when
 * cloning fails is built once in the static block.
 */
package com.jetbrains.ls.data;

import com.intellij.ide.i.m;

import java.util.List;

public class LicenseData implements Cloneable {
    String licenseId;
    String licenseeName;
    String licenseeType;
    String assigneeName;
    String assigneeEmail;
    String licenseRestriction;
    Boolean checkConcurrentUse;
    List<ProductData> products;
    String metadata;
    String hash;
    /**
     * A primitive, so it is 0 rather than null when an instance comes from the no-argument
     * constructor.
     */
    int gracePeriodDays;

    /**
     * @deprecated Replaced with {@link #isAutoProlongated}
     */
    @Deprecated
    Boolean autoProlongated;
    /**
     * The field that getAutoProlongated returns; the deprecated autoProlongated above only mirrors
     * it.
     */
    Boolean isAutoProlongated;
    Boolean isTrial;
    Boolean isAiAllowed;

    /**
     * Set once by the static block below and used only as the AssertionError message in clone.
     */
    private static final String cloneErrorMessage;

    static {
        // the message is stored encoded and decoded once at class load
        char[] chars = "".toCharArray();
        // Each character is XORed with 114 XOR a mask chosen by index mod 7, so the masks repeat
        // every seven characters; for example index 8 gives 8 % 7 = 1, mask 116, and 114 ^ 116 =
        // 6.
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 66;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 36;
                    break;
                case 3:
                    mask = 65;
                    break;
                case 4:
                    mask = 122;
                    break;
                case 5:
                    mask = 4;
                    break;
                default:
                    mask = 54;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (114 ^ mask));
            index++;
        } while (index < chars.length);
        // Interning returns the JVM's canonical instance for this text.
        cloneErrorMessage = new String(chars).intern();
    }

    /**
     * Leaves every reference field null and gracePeriodDays at 0, and does not read or change the
     * shared check state, unlike the full constructor.
     */
    public LicenseData() {
    }

    public LicenseData(String licenseId, String licenseeName, String licenseeType, String assigneeName, String assigneeEmail,
                       String licenseRestriction, Boolean checkConcurrentUse, Boolean isAutoProlongated, List<ProductData> products,
                       String hash, int gracePeriodDays, String metadata, Boolean isTrial, Boolean isAIAllowed) {
        this.licenseId = licenseId;
        this.licenseeName = licenseeName;
        this.licenseeType = licenseeType;
        this.assigneeName = assigneeName;
        this.assigneeEmail = assigneeEmail;
        // The check state is read here, before the fields are set, and only tested after all of
        // them are assigned.
        int[] checkState = ProductDataProperties.getCheckState();
        this.licenseRestriction = licenseRestriction;
        this.checkConcurrentUse = checkConcurrentUse;
        this.isAutoProlongated = isAutoProlongated;
        // Keeps the deprecated field equal to isAutoProlongated, the same pairing
        // setAutoProlongated keeps.
        this.autoProlongated = isAutoProlongated;
        this.products = products;
        this.metadata = metadata;
        this.hash = hash;
        this.gracePeriodDays = gracePeriodDays;
        this.isTrial = isTrial;
        this.isAiAllowed = isAIAllowed;
        // bump the shared counter when the check state is missing
        if (checkState == null) {
            // The read, increment and write are three separate steps: if m.w() returns 2, m.i
            // receives 3.
            int counter = m.w();
            counter++;
            m.i(counter);
        }
    }

    public String getLicenseId() {
        return licenseId;
    }

    public void setLicenseId(String licenseId) {
        this.licenseId = licenseId;
    }

    public String getLicenseeName() {
        return licenseeName;
    }

    public void setLicenseeName(String licenseeName) {
        this.licenseeName = licenseeName;
    }

    public String getLicenseeType() {
        return licenseeType;
    }

    public void setLicenseeType(String licenseeType) {
        this.licenseeType = licenseeType;
    }

    public String getAssigneeName() {
        return assigneeName;
    }

    public void setAssigneeName(String assigneeName) {
        this.assigneeName = assigneeName;
    }

    public String getAssigneeEmail() {
        return assigneeEmail;
    }

    public void setAssigneeEmail(String assigneeEmail) {
        this.assigneeEmail = assigneeEmail;
    }

    public String getLicenseRestriction() {
        return licenseRestriction;
    }

    public void setLicenseRestriction(String licenseRestriction) {
        this.licenseRestriction = licenseRestriction;
    }

    public Boolean getCheckConcurrentUse() {
        return checkConcurrentUse;
    }

    public void setCheckConcurrentUse(Boolean checkConcurrentUse) {
        this.checkConcurrentUse = checkConcurrentUse;
    }

    public List<ProductData> getProducts() {
        return products;
    }

    public void setProducts(List<ProductData> products) {
        this.products = products;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getGracePeriodDays() {
        return gracePeriodDays;
    }

    public void setGracePeriodDays(int gracePeriodDays) {
        this.gracePeriodDays = gracePeriodDays;
    }

    /**
     * Reads only isAutoProlongated, so the deprecated field has no effect on what callers see.
     */
    public Boolean getAutoProlongated() {
        return isAutoProlongated;
    }

    /**
     * Writes both fields so the deprecated one stays equal to the current one.
     */
    public void setAutoProlongated(Boolean autoProlongated) {
        isAutoProlongated = autoProlongated;
        this.autoProlongated = autoProlongated;
    }

    public Boolean getTrial() {
        return isTrial;
    }

    public void setTrial(Boolean trial) {
        isTrial = trial;
    }

    public Boolean getAiAllowed() {
        return isAiAllowed;
    }

    public void setAiAllowed(Boolean aiAllowed) {
        isAiAllowed = aiAllowed;
    }

    /**
     * super.clone copies field references, so the copy shares the same products list and its
     * ProductData objects with the original; changing either list is visible through both
     * instances.
     */
    @Override
    public LicenseData clone() {
        try {
            return (LicenseData) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be reached while the class implements Cloneable, because Object.clone throws
            // this exception only for classes that do not.
            throw new AssertionError(cloneErrorMessage, e);
        }
    }
}
