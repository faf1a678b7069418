-- The specialisations a user can name in the profile.
CREATE TABLE specs_for_reg (DisplayName TEXT NOT NULL, InternalName TEXT);
INSERT INTO specs_for_reg VALUES
('Cardiology', 'cardiology'),
('Emergency medicine', 'emergency_medicine'),
('Family medicine', 'family_medicine'),
('General surgery', 'general_surgery'),
('Internal medicine', 'internal_medicine'),
('Neurology', 'neurology'),
('Paediatrics', 'paediatrics'),
('Pulmonology', 'pulmonology');
