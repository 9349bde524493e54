#!/bin/sh
# テスト用の鍵・証明書・CRLを作成する (一度だけ実行し、結果を登録済み)
# ca.der: 認証局, signer.p12 / revoked.p12: 署名者 (PIN secret), ca.crl: revoked を失効させたCRL
set -e
w=$(mktemp -d)
cat > "$w/ext.cnf" <<'CNF'
[ca]
basicConstraints=critical,CA:true
keyUsage=critical,keyCertSign,cRLSign
subjectKeyIdentifier=hash
[ee]
basicConstraints=CA:false
keyUsage=critical,digitalSignature,nonRepudiation
crlDistributionPoints=URI:http://crl.invalid/ca.crl
authorityKeyIdentifier=keyid
[db]
dir=$ENV::W
database=$dir/index.txt
default_md=sha256
default_crl_days=36500
CNF
export W="$w"; touch "$w/index.txt"
openssl req -x509 -newkey rsa:2048 -nodes -keyout "$w/ca.key" -subj "/C=JP/O=Test/CN=Test CA" \
    -days 36500 -sha256 -extensions ca -config "$w/ext.cnf" -out "$w/ca.pem"
for n in signer revoked; do
    openssl req -newkey rsa:2048 -nodes -keyout "$w/$n.key" -subj "/C=JP/O=Test/CN=$n" -out "$w/$n.csr"
    openssl x509 -req -in "$w/$n.csr" -CA "$w/ca.pem" -CAkey "$w/ca.key" -CAcreateserial -days 36500 \
        -sha256 -extfile "$w/ext.cnf" -extensions ee -out "$w/$n.pem"
    openssl pkcs12 -export -inkey "$w/$n.key" -in "$w/$n.pem" -certfile "$w/ca.pem" -name "$n" \
        -passout pass:secret -out "$n.p12"
done
openssl ca -config "$w/ext.cnf" -name db -revoke "$w/revoked.pem" -keyfile "$w/ca.key" -cert "$w/ca.pem"
openssl ca -config "$w/ext.cnf" -name db -gencrl -keyfile "$w/ca.key" -cert "$w/ca.pem" -out "$w/ca.crl.pem"
openssl crl -in "$w/ca.crl.pem" -outform DER -out ca.crl
openssl x509 -in "$w/ca.pem" -outform DER -out ca.der
rm -rf "$w"
