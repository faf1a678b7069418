-- Countries and medical schools for the profile's location fields.
CREATE TABLE countries (code TEXT, country TEXT NOT NULL);
CREATE TABLE institutions (country TEXT NOT NULL, medicalSchool TEXT NOT NULL, city TEXT);
INSERT INTO countries VALUES
('AT', 'Austria'),
('DE', 'Germany'),
('HU', 'Hungary'),
('GB', 'United Kingdom'),
('US', 'United States');
INSERT INTO institutions VALUES
('Austria', 'Medical University of Vienna', 'Vienna'),
('Austria', 'Medical University of Graz', 'Graz'),
('Germany', 'Heidelberg University', 'Heidelberg'),
('Germany', 'Ludwig Maximilian University of Munich', 'Munich'),
('Hungary', 'Semmelweis University', 'Budapest'),
('Hungary', 'University of Debrecen', 'Debrecen'),
('Hungary', 'University of Szeged', 'Szeged'),
('Hungary', 'University of Pecs', 'Pecs'),
('United Kingdom', 'University of Edinburgh', 'Edinburgh'),
('United Kingdom', 'University of Oxford', 'Oxford'),
('United States', 'Johns Hopkins University', 'Baltimore'),
('United States', 'University of Michigan', 'Ann Arbor');
