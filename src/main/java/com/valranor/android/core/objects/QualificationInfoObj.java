/*
 * Holds the answers and agreement flags gathered for qualification, all as strings, plus the
 * linked user_details and user objects. The document, agreement, ai_ and experience fields are
 * kept apart only by name; nothing here validates or converts them.
 */
package com.valranor.android.core.objects;

public class QualificationInfoObj {

    public String identity_document;
    public String residence_document;
    public String information_certified;
    public String pdp_agreement;
    public String risk_disclosure_agreement;
    public String pn_interest_agreement;
    public String assessment_of_annual_income;
    public String assessment_of_personal_assets;
    public String usa_citizen;
    public String cf_investment_objective;
    public String cf_returns_preference;
    public String professional_qualification;
    public String financial_advice_acknowledgement;
    public String payee_agreement;

    public UserDetail user_details;

    public String ai_deposit_investment_criteria;
    public String ai_income_criteria;
    public String ai_net_assets_criteria;
    public String ai_declaration;

    public String work_experience;
    public String education;
    public String investment_experience;
    public String prepared_to_lose_capital;
    public String prepared_to_hold_investment;

    public UserObj user;
}
